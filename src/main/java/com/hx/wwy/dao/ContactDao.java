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

/**
 * Stores contact groups (Contact) and their members (ContactList) through xUtils DbUtils rather
 * than DbOpenHelper.
 */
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
	public void saveContactList(ContactResult userPojo) {
		try {
			if (userPojo != null) {
				// 清空联系人列表
				deleteAllContact();
				Contact user = new Contact();
				List<ContactList> constaclist = new ArrayList<ContactList>();
				// userPojo.getContacts() must be non-null. An empty list just leaves both tables
				// cleared.
				for (int i = 0; i < userPojo.getContacts().size(); i++) {
					for (int j = 0; j < userPojo.getContacts().get(i)
							.getContactList().size(); j++) {
						ContactList part = new ContactList();
						part.setHxId(userPojo.getContacts().get(i)
								.getContactList().get(j).getHxId());
						part.setPhone(userPojo.getContacts().get(i)
								.getContactList().get(j).getPhone());
						part.setPhoto(userPojo.getContacts().get(i)
								.getContactList().get(j).getPhoto());
						part.setUserId(userPojo.getContacts().get(i)
								.getContactList().get(j).getUserId());
						part.setUserName(userPojo.getContacts().get(i)
								.getContactList().get(j).getUserName());
						// Each member copies its group's classesId, so members can be tied back to
						// their group after loading.
						part.setClassesId(userPojo.getContacts().get(i).getClassesId());
						constaclist.add(part);
						dbUtils.save(part);
					}
					user.setClassesId(userPojo.getContacts().get(i).getClassesId());
					user.setClassesName(userPojo.getContacts().get(i)
							.getClassesName());
					user.setGradeId(userPojo.getContacts().get(i).getGradeId());
					user.setGroupId(userPojo.getContacts().get(i).getGroupId());
					user.setGroupName(userPojo.getContacts().get(i)
							.getGroupName());
					user.setIsTeacher(userPojo.getContacts().get(i)
							.getIsTeacher());
					user.setGradeName(userPojo.getContacts().get(i)
							.getGradeName());
					user.setContactList(constaclist);
					dbUtils.save(user);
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
		// The list puts group entries first, in stored order, followed by all members. For
		// example, 2 groups and 5 members give 7 entries, with the groups at index 0 and 1.
		Contact info = new Contact();
		DbUtils dbUtils = DbUtils.create(context);
		try {
			//获取所有联系人列表
			List<ContactList> ContactList = dbUtils.findAll(Selector
					.from(ContactList.class));
			//获取所有班组
			List<Contact> contactdate1 = dbUtils.findAll(Selector
					.from(Contact.class));
			// findAll can return null, and empty lists are used in its place so the merge below
			// still runs.
			if (ContactList == null) {
				ContactList = new ArrayList<ContactList>();
			}
			if (contactdate1 == null) {
				contactdate1 = new ArrayList<Contact>();
			}
			for (int i = 0; i < contactdate1.size(); i++) {
				ContactList cont = new ContactList();
				cont.setGroupId(contactdate1.get(i).getGroupId());
				cont.setGroupName(contactdate1.get(i).getGroupName());
				cont.setIsGroup(true);
				ContactList.add(i, cont);
			}
			info.setContactList(ContactList);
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
			// Deletes only when either query returns a list. Any error is printed and swallowed.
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
