/*
 * Maps a list position to the text label shown at that position.
 */
package com.galnenia.phonecallerfullscreen.RingToneManage.Views;

public interface LabelProvider {
	String getLabel(int position);
}
