package com.umeng.socialize.media;

/**
 * Stands in for Umeng's share SDK, which no package registry serves: a shared web link with its
 * description. The system share sheet that replaces the SDK takes its title from
 * ShareAction.withText and sends text only, so the title and thumbnail set here are not kept.
 */
public class UMWeb {

    private final String url;
    private String description;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
    }

    public void setThumb(UMImage thumb) {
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
