/*
 * Holds string keys whose values equal their field names; RingToneQuery stores one of the four IS_
 * keys in each RingToneItem as its sound type.
 */
package com.galnenia.phonecallerfullscreen.RingToneManage.ringtone;

/**
 * String keys used for ringtone entries.
 */
public class RingToneKeys {

	public static String FILE_NAME = "FILE_NAME";
	public static String IS_RINGTONE = "IS_RINGTONE";
	public static String IS_ALARM = "IS_ALARM";
	public static String IS_NOTIFICATION = "IS_NOTIFICATION";
	public static String IS_MUSIC = "IS_MUSIC";

}
