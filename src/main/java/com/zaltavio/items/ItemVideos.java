package com.zaltavio.items;

public class ItemVideos {

    private String id, cid, userName, cname, type, title, url, videoId, duration, imageBig, imageSmall, tags, rateAvg,
            totalViews;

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

    public String getCid() {
        return cid;
    }

    public String getUserName() {
        return userName;
    }

    public String getCname() {
        return cname;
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

    public String getVideoId() {
        return videoId;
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

    public String getTotalViews() {
        return totalViews;
    }
}
