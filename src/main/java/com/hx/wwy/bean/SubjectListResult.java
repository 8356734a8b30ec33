/*
 * Wraps a list of SubjectResult entries; the setter keeps the given reference and the getter
 * returns that same list.
 */
package com.hx.wwy.bean;

import java.util.ArrayList;

/**
 * @Description 科目列表实体类
 */
public class SubjectListResult extends BaseBean {

    /**
     * 科目列表
     */
    private ArrayList<SubjectResult> subjectList;

    public ArrayList<SubjectResult> getSubjectList() {

        return subjectList;
    }

    public void setSubjectList(ArrayList<SubjectResult> subjectList) {

        this.subjectList = subjectList;
    }

}
