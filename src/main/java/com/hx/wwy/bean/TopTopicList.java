/*
 * Holds one pinned topic as an id and a title. Both are plain Strings, set and read without
 * checks.
 */
package com.hx.wwy.bean;

/**
 * @Description 置顶话题实体类
 */
public class TopTopicList extends BaseBean {

    /**
     * 置顶话题ID
     */
    private String topicId;
    /**
     * 置顶话题标题
     */
    private String topicTopic;

    public String getTopicId() {

        return topicId;
    }

    public void setTopicId(String topicId) {

        this.topicId = topicId;
    }

    public String getTopicTopic() {

        return topicTopic;
    }

    public void setTopicTopic(String topicTopic) {

        this.topicTopic = topicTopic;
    }

}
