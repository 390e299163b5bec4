package com.galnenia.phonecallerfullscreen.model;

/**
 * A phone contact: title is the display name, name and number both hold the phone number and
 * lookupKey the contact id.
 */
public class ContactInfo {
    public String title;
    public String name;
    public String number;
    public String lookupKey;

    public ContactInfo(String title, String number, String lookupKey) {
        this.title = title;
        this.name = number;
        this.number = number;
        this.lookupKey = lookupKey;
    }
}
