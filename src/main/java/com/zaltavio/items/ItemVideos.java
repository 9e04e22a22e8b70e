/*
 * Holds one video's fields as strings, set once by the constructor. The video list reads the
 * title, duration, view count and small image, and DetailVideos also reads the large image and the
 * URL opened by its play button.
 */
package com.zaltavio.items;

public class ItemVideos {

    private String id, cid, userName, cname, type, title, url, videoId, duration, imageBig, imageSmall, tags, rateAvg,
            totalViews;

    /**
     * userName comes before cname here, the reverse of ItemRingtone. With every parameter a
     * String, a swapped call compiles silently.
     */
    public ItemVideos(String id, String cid, String userName, String cname, String type, String title, String url,
                      String videoId, String duration, String imageBig, String imageSmall, String tags, String rateAvg,
                      String totalViews) {
        this.id = id;
        this.cid = cid;
        this.userName = userName;
        this.cname = cname;
        this.type = type;
        this.title = title;
        this.url = url;
        this.videoId = videoId;
        this.duration = duration;
        this.imageBig = imageBig;
        this.imageSmall = imageSmall;
        this.tags = tags;
        this.rateAvg = rateAvg;
        this.totalViews = totalViews;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Parsed into the ACTION_VIEW intent when the play button is tapped.
     */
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

    public String getTotalViews() {
        return totalViews;
    }
}
