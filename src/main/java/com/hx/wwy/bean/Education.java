/*
 * Groups the data of the education section: question count, total record count, advertisement
 * list, pinned topic list and regular topic list. Each list is stored and returned as the same
 * reference the setter received.
 */
package com.hx.wwy.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 教育界实体类
 */
public class Education extends BaseBean {

    /**
     * 问题数
     */
    private String questionsNum;
    /**
     * 记录总条数
     */
    private int allCount;
    /**
     * 广告列表
     */
    private ArrayList<AdResult> advertisementList;
    /**
     * 置顶话题列表
     */
    private List<TopTopicList> topTopicList;
    /**
     * 话题列表
     */
    private List<TopicList> topicList;

    public String getQuestionsNum() {

        return questionsNum;
    }

    public void setQuestionsNum(String questionsNum) {

        this.questionsNum = questionsNum;
    }

    /**
     * allCount is an int and reads 0 until it is set, while questionsNum is text and stays null
     * until set.
     */
    public int getAllCount() {

        return allCount;
    }

    public void setAllCount(int allCount) {

        this.allCount = allCount;
    }

    public ArrayList<AdResult> getAdvertisementList() {

        return advertisementList;
    }

    public void setAdvertisementList(
            ArrayList<AdResult> advertisementList) {

        this.advertisementList = advertisementList;
    }

    public List<TopTopicList> getTopTopicList() {

        return topTopicList;
    }

    public void setTopTopicList(List<TopTopicList> topTopicList) {

        this.topTopicList = topTopicList;
    }

    public List<TopicList> getTopicList() {

        return topicList;
    }

    public void setTopicList(List<TopicList> topicList) {

        this.topicList = topicList;
    }

}
