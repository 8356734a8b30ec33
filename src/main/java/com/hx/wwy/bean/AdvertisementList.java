/*
 * Holds one advertisement: its id, title, picture address, text and link, each a String with a
 * getter and setter. None of the setters checks format, so a null or empty value passes through
 * unchanged.
 */
package com.hx.wwy.bean;

/**
 * @Description 广告实体类
 */
public class AdvertisementList extends BaseBean {

    /**
     * 广告ID
     */
    private String advertisementId;
    /**
     * 广告标题
     */
    private String advertisementName;
    /**
     * 广告图片地址
     */
    private String advertisementPicAdd;
    /**
     * 广告内容
     */
    private String advertisementText;
    /**
     * 广告链接地址
     */
    private String advertisementURL;

    public String getAdvertisementId() {

        return advertisementId;
    }

    public void setAdvertisementId(String advertisementId) {

        this.advertisementId = advertisementId;
    }

    public String getAdvertisementName() {

        return advertisementName;
    }

    public void setAdvertisementName(String advertisementName) {

        this.advertisementName = advertisementName;
    }

    /**
     * Returns the link exactly as stored; nothing here resolves it or checks that it is a valid
     * address.
     */
    public String getAdvertisementURL() {

        return advertisementURL;
    }

    public void setAdvertisementURL(String advertisementURL) {

        this.advertisementURL = advertisementURL;
    }

    /**
     * The picture address is kept separate from the link and is also stored as raw text with no
     * checks.
     */
    public String getAdvertisementPicAdd() {

        return advertisementPicAdd;
    }

    public void setAdvertisementPicAdd(String advertisementPicAdd) {

        this.advertisementPicAdd = advertisementPicAdd;
    }

    public String getAdvertisementText() {

        return advertisementText;
    }

    public void setAdvertisementText(String advertisementText) {

        this.advertisementText = advertisementText;
    }

}
