/*
 * Plain holder for one visitor photo record: an access time plus thumb and real image URLs, all
 * kept as strings. Unlike the other models it is not Serializable, and its fields are public as
 * well as wrapped in accessors.
 */
package com.meltavel.ic.models;

public class VisitorPhotoInfo {

    public String accessTime;
    public String thumbUrl;
    public String realUrl;

    public String getAccessTime() {
        return accessTime;
    }

    public void setAccessTime(String accessTime) {
        this.accessTime = accessTime;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getRealUrl() {
        return realUrl;
    }

    public void setRealUrl(String realUrl) {
        this.realUrl = realUrl;
    }

    @Override
    public String toString() {
        return "VisitorPhotosInfo [accessTime=" + accessTime + ", thumbUrl=" + thumbUrl + ", realUrl=" + realUrl + "]";
    }

}
