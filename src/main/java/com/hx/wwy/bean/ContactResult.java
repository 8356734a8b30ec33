/*
 * Wraps a contact list. The field is named classesList, but it is reached only through getContacts
 * and setContacts, which store and return the same reference.
 */
package com.hx.wwy.bean;

import java.util.ArrayList;

/**
 * @Description 联系人结果集
 */
public class ContactResult extends BaseBean {

    /**
     * 教学点列表
     */
    private ArrayList<Contact> classesList;

    public ArrayList<Contact> getContacts() {

        return classesList;
    }

    public void setContacts(ArrayList<Contact> contacts) {

        this.classesList = contacts;
    }

}
