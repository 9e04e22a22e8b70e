/*
 * Holds one ringtone's fields, all as strings, including the view and download counts. Values are
 * set once by the constructor; only the rating and the two counts have setters, so those three can
 * change after creation. The list adapter reads title, category name, duration and counts, and the
 * home row reads the title and small image.
 */
package com.zaltavio.items;

/**
 * Note the constructor takes the category name before the user name, unlike the wallpaper and
 * video items.
 */
public class ItemRingtone {

    /**
     * Counts and rating are text too; nothing in this class parses them.
     */
    private String id, cid, cname, userName, type, title, url, duration, imageBig, imageSmall, tags, rateAvg,
            totalViews, totalDownload;

    /**
     * All fourteen parameters are Strings, so swapped arguments still compile. For example,
     * putting the user name in the cname slot would show it as the category without any error.
     */
    public ItemRingtone(String id, String cid, String cname, String userName, String type, String title, String url,
                        String duration, String imageBig, String imageSmall, String tags, String rateAvg,
                        String totalViews, String totalDownload) {
        this.id = id;
        this.cid = cid;
        this.cname = cname;
        this.userName = userName;
        this.type = type;
        this.title = title;
        this.url = url;
        this.duration = duration;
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

    public String getCname() {
        return cname;
    }

    public String getUserName() {
        return userName;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getDuration() {
        return duration;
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

    /**
     * Along with the two count setters, one of only three fields that can change after
     * construction.
     */
    public void setRateAvg(String rateAvg) {
        this.rateAvg = rateAvg;
    }

    public String getTotalViews() {
        return totalViews;
    }

    public void setTotalViews(String totalViews) {
        this.totalViews = totalViews;
    }

    public String getTotalDownload() {
        return totalDownload;
    }

    /**
     * Pairs with getTotalDownload and writes the same totalDownload field.
     */
    public void setTotalDownloads(String totalDownload) {
        this.totalDownload = totalDownload;
    }
}
