package com.umeng.socialize.media;

/**
 * Stands in for Umeng's share SDK, which no package registry serves: a shared web link with its
 * title, description and thumbnail.
 */
public class UMWeb {

    private final String url;
    private String title, description;
    private UMImage thumb;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public String toUrl() {
        return url;
    }
}
