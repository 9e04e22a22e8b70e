/*
 * Holds one wallpaper's fields as strings, set once by the constructor, with no setters. The home
 * row shows the small image, and DetailWallpaper pages show the large one.
 */
package com.zaltavio.items;

public class ItemWallpaper {

    private String id, cid, userName, cname, imageBig, imageSmall, tags, rateAvg, totalViews, totalDownload;

    /**
     * Ten String parameters with userName before cname, as in ItemVideos. Their order is the only
     * thing keeping values in the right fields.
     */
    public ItemWallpaper(String id, String cid, String userName, String cname, String imageBig, String imageSmall,
                         String tags, String rateAvg, String totalViews, String totalDownload) {
        this.id = id;
        this.cid = cid;
        this.userName = userName;
        this.cname = cname;
        this.imageBig = imageBig;
        this.imageSmall = imageSmall;
        this.tags = tags;
        this.rateAvg = rateAvg;
        this.totalViews = totalViews;
        this.totalDownload = totalDownload;
    }

    public String getId() {
        return id;
    }

    public String getCid() {
        return cid;
    }

    public String getUserName() {
        return userName;
    }

    public String getCname() {
        return cname;
    }

    public String getImageBig() {
        return imageBig;
    }

    public String getImageSmall() {
        return imageSmall;
    }

    public String getTags() {
        return tags;
    }

    public String getRateAvg() {
        return rateAvg;
    }

    public String getTotalViews() {
        return totalViews;
    }

    public String getTotalDownload() {
        return totalDownload;
    }
}
