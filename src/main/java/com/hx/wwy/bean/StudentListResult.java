/*
 * Wraps a list of StudentResult entries; the setter keeps the given reference and the getter
 * returns that same list.
 */
package com.hx.wwy.bean;

import java.util.ArrayList;

/**
 * @Description 学生列表实体类
 */
public class StudentListResult extends BaseBean {

    /**
     * 学生列表
     */
    private ArrayList<StudentResult> studentList;

    public ArrayList<StudentResult> getStudentList() {

        return studentList;
    }

    public void setStudentList(ArrayList<StudentResult> studentList) {

        this.studentList = studentList;
    }

}
