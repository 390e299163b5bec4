package com.galnenia.phonecallerfullscreen.model;

/**
 * One row of ThemeMaster or Wallpapers: a video archive or a wallpaper file of a category.
 */
public class WallpaperItem {
    private final String id;
    private final String category;
    private final String fileName;
    private final String isDownloading;
    private final String progress;

    public WallpaperItem(String id, String category, String fileName, String isDownloading, String progress) {
        this.id = id;
        this.category = category;
        this.fileName = fileName;
        this.isDownloading = isDownloading;
        this.progress = progress;
    }

    public String getCategory() {
        return category;
    }

    public String getFileName() {
        return fileName;
    }

    /** The item's path under its category: "category/fileName". */
    public String getMediaPath() {
        return category + "/" + fileName;
    }
}
