/*
 * Immutable view of one stored row that keeps only the category and file name and joins them into
 * a relative path.
 */
package com.galnenia.phonecallerfullscreen.model;

/**
 * One row of ThemeMaster or Wallpapers: a video archive or a wallpaper file of a category (the
 * id and download state columns are not kept).
 */
public class WallpaperItem {
    private final String category;
    private final String fileName;

    public WallpaperItem(String id, String category, String fileName, String isDownloading, String progress) {
        this.category = category;
        this.fileName = fileName;
    }

    public String getCategory() {
        return category;
    }

    public String getFileName() {
        return fileName;
    }

    /** The item's path under its category: "category/fileName". */
    public String getMediaPath() {
        // For category Nature and file leaf.jpg this gives Nature/leaf.jpg; a null part becomes
        // the text null.
        return category + "/" + fileName;
    }
}
