/*
 * Describes one discussion topic in a list: its id, the creator's avatar, name and time, reply and
 * visit counts, brief, title and status, all stored as Strings. Besides plain accessors it has two
 * counters that parse the stored count text, change it, and write it back as text. So the getters
 * for the counts return whatever was last written, whether by a setter or by a counter.
 */
package com.hx.wwy.bean;

/**
 * @Description 话题实体类
 */
public class TopicList extends BaseBean {

    /**
     * 话题ID
     */
    private String topicId;
    /**
     * 话题头像地址
     */
    private String topicCreatorHeadPicAdd;
    /**
     * 最新创建者的名字
     */
    private String topicCreatorName;
    /**
     * 最新创建时间
     */
    private String topicCreatorTime;
    /**
     * 话题的回复数
     */
    private String topicReply;
    /**
     * 话题简介
     */
    private String topicBreif;
    /**
     * 话题浏览数
     */
    private String topicVisit;

    /**
     * 话题标题
     */
    private String topicTopic;

    /*
     * 话题状态
     */
    private String topicStatus;

    /**
     * 回复数发生变化时调用，将回复数加上给定的变化量
     * 
     * @param i 回复数的变化量
     */
    public void setTopicReplyByReturn(int i) {

        // topicReply must hold integer text; a null or non-numeric value makes Integer.valueOf
        // throw NumberFormatException.
        int reply = Integer.valueOf(topicReply);
        // i may be negative: "7" with i = -1 becomes "6", and "7" with i = 2 becomes "9".
        reply += i;
        this.topicReply = String.valueOf(reply);
    }

    /**
     * 浏览数增加
     */
    public void addTopicVisit() {

        // topicVisit must be numeric text, as with the reply count. The pre-increment adds one
        // before conversion, so "41" becomes "42".
        int visits = Integer.valueOf(topicVisit);
        topicVisit = String.valueOf(++visits);

    }

    public String getTopicStatus() {

        return topicStatus;
    }

    public void setTopicStatus(String topicStatus) {

        this.topicStatus = topicStatus;
    }

    public String getTopicCreatorTime() {

        return topicCreatorTime;
    }

    public void setTopicCreatorTime(String topicCreatorTime) {

        this.topicCreatorTime = topicCreatorTime;
    }

    public String getTopicId() {

        return topicId;
    }

    public void setTopicId(String topicId) {

        this.topicId = topicId;
    }

    public String getTopicCreatorHeadPicAdd() {

        return topicCreatorHeadPicAdd;
    }

    public void setTopicCreatorHeadPicAdd(String topicCreatorHeadPicAdd) {

        this.topicCreatorHeadPicAdd = topicCreatorHeadPicAdd;
    }

    public String getTopicBreif() {

        return topicBreif;
    }

    public void setTopicBreif(String topicBreif) {

        this.topicBreif = topicBreif;
    }

    /**
     * Returns the text last written by setTopicVisit or addTopicVisit.
     */
    public String getTopicVisit() {

        return topicVisit;
    }

    public void setTopicVisit(String topicVisit) {

        this.topicVisit = topicVisit;
    }

    /**
     * Returns the text last written by setTopicReply or setTopicReplyByReturn.
     */
    public String getTopicReply() {

        return topicReply;
    }

    public void setTopicReply(String topicReply) {

        this.topicReply = topicReply;
    }

    public String getTopicCreatorName() {

        return topicCreatorName;
    }

    public void setTopicCreatorName(String topicCreatorName) {

        this.topicCreatorName = topicCreatorName;
    }

    public String getTopicTopic() {

        return topicTopic;
    }

    public void setTopicTopic(String topicTopic) {

        this.topicTopic = topicTopic;
    }

}
