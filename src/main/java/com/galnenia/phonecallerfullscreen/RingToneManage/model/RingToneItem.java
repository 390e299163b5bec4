/*
 * A plain mutable holder for one audio row of the media store.
 */
package com.galnenia.phonecallerfullscreen.RingToneManage.model;

/**
 * One audio row of the media store (artist, album and album id are not kept). duration is in milliseconds, as MediaStore stores it; kind is
 * one of the RingToneKeys type keys.
 */
public class RingToneItem {
    public String id;
    public String title;
    /**
     * Stored as text, e.g. "180000" for a three-minute track.
     */
    public String duration;
    public String path;
    public String kind;

    public RingToneItem(String id, String title, String artist, String duration, String album, String path,
                        String albumId, String kind) {
        this.id = id;
        this.title = title;
        this.duration = duration;
        this.path = path;
        this.kind = kind;
    }
}
