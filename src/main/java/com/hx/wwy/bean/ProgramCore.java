/*
 * Holds a course theme as an id and its content text. The fields are package-private, so other
 * classes in com.hx.wwy.bean can read them without the getters.
 */
package com.hx.wwy.bean;

/**
 * @Description 课程主题实体类
 */
public class ProgramCore extends BaseBean {

    /**
     * 课程主题ID
     */
    String creditId;
    /**
     * 课程主题内容
     */
    String programCoreContent;

    public String getCreditId() {

        return creditId;
    }

    public void setCreditId(String creditId) {

        this.creditId = creditId;
    }

    public String getProgramCoreContent() {

        return programCoreContent;
    }

    public void setProgramCoreContent(String programCoreContent) {

        this.programCoreContent = programCoreContent;
    }
}
