/*
 * Plain holder of a contact's name, number and id, read directly through its public fields;
 * nothing is checked, so any field may be null.
 */
package com.galnenia.phonecallerfullscreen.model;

/**
 * A phone contact: its display name (title), phone number and contact id.
 */
public class ContactInfo {
    public String title;
    public String number;
    public String contactId;

    public ContactInfo(String title, String number, String contactId) {
        this.title = title;
        this.number = number;
        this.contactId = contactId;
    }
}
