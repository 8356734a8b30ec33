/*
 * Keeps the contact book in two tables through the xUtils DbUtils ORM, separate from DbOpenHelper.
 * The Contact table holds class and group data, and the ContactList table holds member rows.
 * saveContactList clears both tables and then writes each group's members followed by a Contact
 * carrying that group's fields. getContactAll reads both tables back into one flat list, with a
 * header row per group placed ahead of all members.
 */
package com.hx.wwy.dao;

import android.content.Context;

import com.hx.wwy.bean.Contact;
import com.hx.wwy.bean.ContactList;
import com.hx.wwy.bean.ContactResult;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class ContactDao {

	public DbUtils dbUtils;
	public Context context;

	public ContactDao(Context context) {
		dbUtils = DbUtils.create(context);
		this.context = context;
	}

	/**
	 * 保存联系人
	 */
	public void saveContactList(ContactResult contactResult) {
		try {
			if (contactResult != null) {
				// 清空联系人列表
				deleteAllContact();
				Contact group = new Contact();
				List<ContactList> members = new ArrayList<ContactList>();
				// contactResult.getContacts() must be non-null. An empty list just leaves both tables
				// cleared.
				for (int i = 0; i < contactResult.getContacts().size(); i++) {
					for (int j = 0; j < contactResult.getContacts().get(i)
							.getContactList().size(); j++) {
						ContactList member = new ContactList();
						member.setHxId(contactResult.getContacts().get(i)
								.getContactList().get(j).getHxId());
						member.setPhone(contactResult.getContacts().get(i)
								.getContactList().get(j).getPhone());
						member.setPhoto(contactResult.getContacts().get(i)
								.getContactList().get(j).getPhoto());
						member.setUserId(contactResult.getContacts().get(i)
								.getContactList().get(j).getUserId());
						member.setUserName(contactResult.getContacts().get(i)
								.getContactList().get(j).getUserName());
						// The member row gets its group's classesId, which is the only field tying
						// a stored member back to its group.
						member.setClassesId(contactResult.getContacts().get(i).getClassesId());
						members.add(member);
						dbUtils.save(member);
					}
					group.setClassesId(contactResult.getContacts().get(i).getClassesId());
					group.setClassesName(contactResult.getContacts().get(i)
							.getClassesName());
					group.setGradeId(contactResult.getContacts().get(i).getGradeId());
					group.setGroupId(contactResult.getContacts().get(i).getGroupId());
					group.setGroupName(contactResult.getContacts().get(i)
							.getGroupName());
					group.setIsTeacher(contactResult.getContacts().get(i)
							.getIsTeacher());
					group.setGradeName(contactResult.getContacts().get(i)
							.getGradeName());
					group.setContactList(members);
					// This save runs once per outer iteration, after that group's members have
					// been saved.
					dbUtils.save(group);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取全部联系人，班组条目排在最前
	 */
	public Contact getContactAll() {
		Contact info = new Contact();
		// This local DbUtils shadows the field, so the method reads through its own instance.
		DbUtils dbUtils = DbUtils.create(context);
		try {
			//获取所有联系人列表
			List<ContactList> members = dbUtils.findAll(Selector
					.from(ContactList.class));
			//获取所有班组
			List<Contact> groups = dbUtils.findAll(Selector
					.from(Contact.class));
			// The null checks below let the merge run even when a table has no rows.
			if (members == null) {
				members = new ArrayList<ContactList>();
			}
			if (groups == null) {
				groups = new ArrayList<Contact>();
			}
			// Each group header is inserted at index i, so for example groups [A, B] and members
			// [m1, m2, m3] become [A, B, m1, m2, m3]. Header rows carry only groupId, groupName
			// and isGroup set to true.
			for (int i = 0; i < groups.size(); i++) {
				ContactList groupRow = new ContactList();
				groupRow.setGroupId(groups.get(i).getGroupId());
				groupRow.setGroupName(groups.get(i).getGroupName());
				groupRow.setIsGroup(true);
				members.add(i, groupRow);
			}
			info.setContactList(members);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 删除数据库所有联系人
	 */
	public void deleteAllContact() {
		try {
			// The deletes run when either table yields a non-null result, and any exception is
			// printed and swallowed.
			if (dbUtils.findAll(Selector.from(Contact.class)) != null
					|| dbUtils.findAll(Selector.from(ContactList.class)) != null) {
				dbUtils.deleteAll(Contact.class);
				dbUtils.deleteAll(ContactList.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
