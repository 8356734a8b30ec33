/*
 * Wraps a list of GradeResult entries; the setter stores the reference and the getter returns it
 * unchanged.
 */
package com.hx.wwy.bean;

import java.util.ArrayList;

/**
 * @Description 年级列表结果集
 */
public class GradeListResult extends BaseBean {

    private ArrayList<GradeResult> gradeList;

    public ArrayList<GradeResult> getGradeList() {

        return gradeList;
    }

    public void setGradeList(ArrayList<GradeResult> gradeList) {

        this.gradeList = gradeList;
    }

}
