/*
 * Lets a user pick message recipients from one class's contact list and returns the picks to the
 * calling screen. onCreate shows an empty list, then posts the session identifiers to
 * "/getContactsList". ContactsRequestCallback stores the reply through ContactDao and chooses one
 * class. loadContactsFromDb reads that class back from the local database, tags and sorts its
 * members, and setupAdapter rebuilds the selectable list. currentContact holds the shown class and
 * its member list, and onClick reads the adapter's check states against that same list before
 * finishing with RESULT_OK.
 */
package com.hx.wwy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.easemob.util.HanziToPinyin;
import com.hx.wwy.adapter.ContactSelectAdapter;
import com.hx.parenting.asynctask.JsonPostTask;
import com.hx.wwy.bean.ClassesResult;
import com.hx.wwy.bean.Contact;
import com.hx.wwy.bean.ContactList;
import com.hx.wwy.bean.ContactResult;
import com.hx.wwy.bean.LoginResult;
import com.hx.parenting.listener.RequestListener;
import com.hx.wwy.dao.ContactDao;
import com.hx.wwy.util.JsonUtil;
import com.hx.wwy.util.ToastUtil;
import com.hx.wwy.util.SessionStore;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseContactActivity extends BaseActivity implements
		View.OnClickListener {
	private ListView listView;
	private Button submitButton;
	private ContactSelectAdapter contactAdapter;
	/**
	 * Replaced by loadContactsFromDb with the class row for the chosen classesId. Its contact
	 * list, with a group row first, is what the adapter shows and what onClick walks by index.
	 */
	Contact currentContact = new Contact();
	List<ContactList> contactLists;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.choose_contact_activity);
		initViews();
		setListeners();
		setupViews();
		// Runs last so the list view and its placeholder adapter already exist before the reply's
		// callback can replace the adapter.
		loadContacts(this);
	}

	private void loadContacts(Context context) {

		JSONObject object = new JSONObject();

		try {
			object.put("userId", SessionStore.getInstance(this).getUserId());
			object.put("sessionId", SessionStore.getInstance(this).getSessionId());
			object.put("clientId", CCApplication.getInstance().getClientId());

			// The callback gets the activity, so it can load the chosen class afterwards, and the
			// context, which the ContactDao that stores the reply needs.
			new JsonPostTask(object, new ContactsRequestCallback(this, context),
					context).execute("/getContactsList");

		} catch (JSONException e) {
			// When building the body fails, no request is sent and the placeholder list stays
			// empty.
			e.printStackTrace();
		}

	}

	@Override
	protected void initViews() {
		super.initViews();
		listView = (ListView) findViewById(R.id.list);
	}

	@Override
	protected void setListeners() {
		super.setListeners();

	}

	private void setupViews() {
		titleText.setText(R.string.choose_acceptperson);
		submitButton = (Button) findViewById(R.id.identification_submit);
		submitButton.setVisibility(View.VISIBLE);
		submitButton.setText(R.string.forget_pwd_ensure);
		submitButton.setOnClickListener(this);
		// A fresh empty local list, separate from the contactLists field, so the screen shows
		// nothing until setupAdapter replaces this adapter.
		List<ContactList> contactLists = new ArrayList<ContactList>();
		contactAdapter = new ContactSelectAdapter(this,
				R.layout.choose_contact_item, contactLists, null);
		listView.setAdapter(contactAdapter);

	}

	private void setupAdapter() {
		Bundle bundle = getIntent().getExtras();

		ArrayList<ContactList> selectedContacts = (ArrayList<ContactList>) bundle
				.getSerializable("ContactList");

		String selectedClassName = bundle.getString("selectedClassName");

		// Extras from the caller choose the adapter. A "selectedClassName" takes priority and is
		// handed to the adapter. Otherwise a "ContactList" of earlier picks is passed as the
		// fourth argument. With neither, null is passed.
		if (selectedClassName != null) {
			contactAdapter = new ContactSelectAdapter(this,
					R.layout.choose_contact_item, currentContact.getContactList());
			contactAdapter.setSelectedClassName(selectedClassName);
		} 
		else if (selectedContacts != null && selectedClassName == null) {
			contactAdapter = new ContactSelectAdapter(this,
					R.layout.choose_contact_item, currentContact.getContactList(), selectedContacts);
		} 
		else {
			contactAdapter = new ContactSelectAdapter(this,
					R.layout.choose_contact_item, currentContact.getContactList(), null);
		}
		contactAdapter.setSelectable(true);

		listView.setAdapter(contactAdapter);

	}

	/**
	 * 从数据库加载联系人
	 */
	final void loadContactsFromDb(String id) {
		// A DbException is only printed. The null checks below then supply an empty list or an
		// empty Contact wherever a query gave nothing back.
		DbUtils db = DbUtils.create(this);

		try {
			currentContact = db.findFirst(Selector.from(Contact.class).where(
					"classesId", "=", id));

			contactLists = db.findAll(Selector.from(ContactList.class).where(
					"classesId", "=", id));

		} catch (DbException e) {
			e.printStackTrace();
		}
		if (contactLists == null) {
			contactLists = new ArrayList<ContactList>();
		}
		if (currentContact == null) {
			currentContact = new Contact();
		}

		// Each member's header becomes the initials of the first character of its userName. For
		// example, a name starting with "b" gives "B" and one starting with "3" gives "#". The
		// class's group name is copied onto every member too.
		for (int i = 0; i < contactLists.size(); i++) {

			String header = toPinyinInitials(String
					.valueOf(contactLists.get(i).getUserName().charAt(0)));
			contactLists.get(i).setHeader(header);
			contactLists.get(i).setGroupName(currentContact.getGroupName());
		}
		// Sorting by header groups members by initial. Collections.sort is stable, so members
		// sharing an initial keep their database order, and "#" sorts before the letters.
		Collections.sort(contactLists, new ContactNameComparator(this));

		if (currentContact != null) {
			// The group row is inserted after sorting, so it stays at index 0 under the
			// sidebar_group header. onClick's index loop counts it like any member.
			ContactList groupRow = new ContactList();
			groupRow.setIsGroup(true);
			groupRow.setHeader(getResources().getString(R.string.sidebar_group));
			groupRow.setGroupId(currentContact.getGroupId());
			groupRow.setGroupName(currentContact.getGroupName());
			contactLists.add(0, groupRow);
			currentContact.setContactList(contactLists);
		}

		setupAdapter();

	}

	/**
	 * 获取中文首字母
	 */
	public String toPinyinInitials(String zhongwen) {
		// HanziToPinyin splits the text into tokens. When there are none, the input is returned
		// unchanged.
		ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(zhongwen);
		if (tokens == null || tokens.size() == 0) {
			return zhongwen;
		} else {
			StringBuffer strBuf = new StringBuffer();
			for (HanziToPinyin.Token token : tokens) {

				// Each token adds one character: the first letter of its pinyin, its own first
				// character if that is an ASCII letter, or "#" otherwise. The whole result is then
				// upper-cased.
				if (token.type == HanziToPinyin.Token.PINYIN) {
					strBuf.append(token.target.charAt(0));
				} else {
					char c = token.target.charAt(0);
					if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
						strBuf.append(token.target.charAt(0));
					} else {
						strBuf.append("#");
					}
				}
			}

			return strBuf.toString().toUpperCase();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.identification_submit) {

			ArrayList<ContactList> checkedContacts = new ArrayList<ContactList>();
			List<Boolean> checkStates = contactAdapter.getCheckStates();
			List<ContactList> contacts = currentContact.getContactList();
			// checkStates is indexed in step with currentContact's list, the group row included.
			for (int i = 0; i < contacts.size(); i++) {
				if (checkStates.get(i)) {
					checkedContacts.add(contacts.get(i));
				}

			}
			// The adapter's check value and selected id are returned unchanged as "check" and
			// "id".
			String checkValue = contactAdapter.getCheckValue();

			
			
			Intent intent = new Intent();
			LoginResult loginResult = CCApplication.getInstance().getLoginResult();
			ArrayList<ClassesResult> classList = new ArrayList<ClassesResult>();
			// Collects the login's classes where the user is a teacher. Only when exactly one
			// exists is its grade name plus class name returned as "selectedClassName". With none,
			// or with two or more, no name is sent.
			for (int i = 0; i < loginResult.getClassesList().size(); i++) {

				if (loginResult.getClassesList().get(i).getIsTeacher()
						.equals("1")) {
					classList.add(loginResult.getClassesList().get(i));
				}
			}

			if (classList.size() == 1) {
				intent.putExtra("selectedClassName", classList.get(0).getGradeName()+classList.get(0).getClassesName());
			}
			intent.putExtra("contactList", checkedContacts);
			intent.putExtra("id", contactAdapter.getSelectedId());
			intent.putExtra("check", checkValue);
			setResult(RESULT_OK, intent);
			finish();

		}
	}


	/**
	 * 通讯录取回后存入本地，再从本地显示班主任所在班级（没有则第一个班级）的成员
	 */
	static class ContactsRequestCallback implements RequestListener {

		private final ChooseContactActivity activity;

		private final Context context;

		ContactsRequestCallback(ChooseContactActivity activity, Context context) {
			this.activity = activity;
			this.context = context;
		}

		@Override
		public void onRequstComplete(String result) {
			// A resultCode other than 100 shows the server's resultInfo and stops before anything
			// is saved or loaded.
			ContactResult contacts = JsonUtil.fromJson(result, ContactResult.class);
			if (contacts.getResultCode() != 100) {
				ToastUtil.show(contacts.getResultInfo());
				return;
			}
			// Saving comes first because loadContactsFromDb reads from the database, not from this
			// reply.
			new ContactDao(context).saveContactList(contacts);
			String classesId = null;
			// Picks the class to show. The first contact's classesId is kept as a fallback, and
			// the first contact whose isTeacher is "1" overrides it and ends the loop. For
			// example, contacts in class A (not teacher) then class B (teacher) give B. Contacts
			// in A then C with no teacher give A.
			for (Contact contact : contacts.getContacts()) {
				if ("1".equals(contact.getIsTeacher())) {
					classesId = contact.getClassesId();
					break;
				}
				if (classesId == null) {
					classesId = contact.getClassesId();
				}
			}
			// With no contacts, or no classesId found, nothing is loaded and the empty placeholder
			// list stays.
			if (classesId != null) {
				activity.loadContactsFromDb(classesId);
			}
		}

		@Override
		public void onRequstCancelled() {
		}
	}

	/**
	 * 按拼音首字母排序
	 */
	static class ContactNameComparator implements Comparator<ContactList> {

		/**
		 * The activity argument is not kept; ordering depends only on each row's header.
		 */
		ContactNameComparator(ChooseContactActivity activity) {
		}

		@Override
		public int compare(ContactList lhs, ContactList rhs) {
			// Needs non-null headers; loadContactsFromDb sets one on every member before sorting.
			return lhs.getHeader().compareTo(rhs.getHeader());
		}
	}
}
