/*
 * Shows the contacts of one class, read from the local xUtils database, as a list whose first row
 * is the class group chat and whose other rows are members sorted by the initial letter of their
 * name. The class comes from the saved child class or from a spinner of the member's classes.
 * Tapping a row opens a chat or the contact's details. When the screen is opened with
 * forward_msg_id, a confirmation dialog appears first, and the screen then opens the chat with
 * that id and finishes with result 101.
 */
package com.hx.wwy;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.easemob.util.HanziToPinyin;
import com.hx.wwy.adapter.ContactAdapter;
import com.hx.wwy.adapter.ContactSpinnerPopAdapter;
import com.hx.wwy.adapter.NoticeClassAdapter;
import com.hx.wwy.bean.ClassesResult;
import com.hx.wwy.bean.Contact;
import com.hx.wwy.bean.ContactList;
import com.hx.wwy.bean.LoginResult;
import com.hx.wwy.util.PreferenceUtils;
import com.hx.wwy.widget.Sidebar;
import com.hx.wwy.widget.SpinnerButton;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 联系人列表页
 */
public class ContactlistActivity extends BaseActivity {


    private final String class_url = "/myInfoservice/queryClasses";

    private TextView button;
    private ListView listView;
    private ContactAdapter adapter;
    private InputMethodManager inputMethodManager;
    private ImageView titleIcon;
    private List<ClassesResult> classList;

    private ListView spinnerListView;
    private SpinnerButton spinnerButton;
    private ContactSpinnerPopAdapter spinnerPopAdapter;
    private LoginResult member;
    private Sidebar sidebar;
    NoticeClassAdapter noticeClassAdapter;

    /**
     * Database record of the current class, replaced on each getContact call; its group id and
     * name make the group row, and it holds the row list the adapter shows.
     */
    Contact contact = new Contact();

    private ArrayList<ContactList> contactList = new ArrayList<ContactList>();

    public static final int CHATTYPE_SINGLE = 1;
    public static final int CHATTYPE_GROUP = 2;
    private int chatType;
    private EMConversation conversation;
    private String toChatUsername;

    private String forward_msg_id;

    String forwardId;
    boolean isForward;
    /**
     * Rows for the current class, filled and sorted by getContact, with the group row at index 0.
     */
    List<ContactList> contactLists;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_contact_list);
        // The launching intent must carry extras; forward_msg_id is null unless a message is being
        // forwarded, and that null or non-null value decides how row taps behave.
        forward_msg_id = getIntent().getExtras().getString("forward_msg_id");

        initView();
        initEvents();
        initData();

    }

    @Override
    protected void initView() {
        super.initView();
        titleIcon = (ImageView)findViewById(R.id.title2_icon);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        listView = (ListView) findViewById(R.id.list);
        sidebar = (Sidebar) findViewById(R.id.sidebar);
        button = (TextView) findViewById(R.id.title2_btn);
        button.setText(R.string.contact_list_title);
        sidebar.setListView(listView);
        member = CCApplication.getInstance().getMemberInfo();
        spinnerButton = (SpinnerButton) findViewById(R.id.title2_spinner);
        // Role code "1" uses the class saved in preferences and hides the class spinner; every
        // other role picks a class and gets the spinner.
        if (member != null && member.getRoleCode().equals("1")) {
            spinnerButton.setVisibility(View.INVISIBLE);
            String classId = PreferenceUtils.getInstance(getApplicationContext()).getChooseChildClassId();
            getContact(classId);
        } else {
            LoginResult member = CCApplication.getInstance().getMemberInfo();
            String classId = null;
            // 优先选择班主任所在班级，否则取第一个班级
            for (int i = 0; i < member.getClassesList().size(); i++) {
                if (member.getClassesList().get(i).getIsTeacher().equals("1")) {
                    classId = member.getClassesList().get(i).getClassesId();
                    break;
                }
                classId = member.getClassesList().get(0).getClassesId();
            }

            initSpinnerButton();
            // With an empty class list, classId stays null and the method returns here, so no
            // adapter or item listener is set up.
            if (classId==null){
                return;
            }
            getContact(classId);
        }
        // Built after getContact, so contact.getContactList() already holds the sorted rows for
        // the chosen class.
        adapter = new ContactAdapter(this, R.layout.row_contact, contact.getContactList(),sidebar,contact);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                final ContactList contactList = adapter.getItem(position);

                String userName = "";
                // The group row shows the class group name and member rows show the user name,
                // both only for the dialog text.
                if(contactList.getIsGroup()){
                    userName = contactList.getGroupName();
                }else{
                    userName = contactList.getUserName();
                }
                // While forwarding, the user must confirm the target; otherwise the tap goes
                // straight to goChatActivity.
                if(forward_msg_id != null){
                    Dialog dialog = new android.app.AlertDialog.Builder(ContactlistActivity.this)
                            .setTitle("提示").setMessage("确认要转发到:"+userName)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    goChatActivity(contactList);
                                    // Cleared only after goChatActivity, which reads
                                    // forward_msg_id to choose the screen and to pass it on.
                                    forward_msg_id = null;
                                    dialog.dismiss();
                                }

                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            }).create();
                    // Not cancelable, so only the two buttons can close the dialog.
                    dialog.setCancelable(false);
                    dialog.show();
                }else{
                    goChatActivity(contactList);
                }
            }
        });
    }

    /**
     * Group rows always open ChatActivity as a group chat. Member rows open ChatActivity when
     * forwarding and ContactDetailActivity otherwise. After a forward the screen sets result 101
     * and finishes, so the caller learns the message went out.
     */
    public void goChatActivity(ContactList contactList){
        if (contactList.getIsGroup()) {
            Bundle bundle = new Bundle();
            bundle.putInt("chatType", CHATTYPE_GROUP);
            // The whole class record goes along, not the tapped row, so the chat screen gets every
            // member row.
            bundle.putSerializable("contactList", contact);
            bundle.putString("groupId", contactList.getGroupId());
            bundle.putString("groupName", contactList.getGroupName());
            bundle.putString("forward_msg_id",forward_msg_id);
            if (forward_msg_id != null) {
                newActivity(ChatActivity.class, bundle);
                setResult(101);
                finish();
            } else {
                newActivity(ChatActivity.class, bundle);
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("forward_msg_id", forward_msg_id);
            bundle.putSerializable("contactList", contactList);
            bundle.putInt("chatType", CHATTYPE_SINGLE);
            if (forward_msg_id != null) {
                newActivity(ChatActivity.class, bundle);
                setResult(101);
                finish();
            } else {
                newActivity(ContactDetailActivity.class, bundle);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Drops any pending forward and returns RESULT_OK, which differs from the 101 sent after a
        // completed forward.
        forward_msg_id = null;
        setResult(RESULT_OK);
        finish();

    }

    /**
     * Loads the class record and its member rows by classesId, gives each row an initial-letter
     * header and the class group name, sorts by header, and puts a group row first. A missing
     * record or rows become empty objects, so callers always get a list.
     */
    private void getContact(String classId) {

        DbUtils dbUtils = DbUtils.create(this);

                try {
                    // On DbException the trace is printed and the null checks below replace
                    // whatever was not loaded.
                    contact = dbUtils.findFirst(Selector.from(Contact.class).where("classesId","=", classId));
                    contactLists = dbUtils.findAll(Selector.from(ContactList.class).where("classesId","=", classId));
                } catch (DbException e) {
                    e.printStackTrace();
                }
                if (contactLists == null){
                    contactLists = new ArrayList<ContactList>();
                }

                if (contact == null){
                    contact = new Contact();
                }
                for (int i=0;i<contactLists.size();i++){
                    // Only the first character of the user name is used, e.g. "张三" gives "张",
                    // which getFirstPinYin turns into "Z".
                    String header = getFirstPinYin(String.valueOf(contactLists.get(i).getUserName().charAt(0)));
                    contactLists.get(i).setHeader(header);
                    contactLists.get(i).setGroupName(contact.getGroupName());
                }

                // Plain String order on the headers, so "#" (code 35) sorts ahead of the letters
                // A–Z.
                Collections.sort(contactLists, new Comparator<ContactList>() {

                    @Override
                    public int compare(ContactList lhs, ContactList rhs) {
                        return lhs.getHeader().compareTo(rhs.getHeader());
                    }
                });
                if (contact != null){
                ContactList groupRow = new ContactList();
                groupRow.setIsGroup(true);
                groupRow.setHeader(getResources().getString(R.string.sidebar_group));
                groupRow.setGroupId(contact.getGroupId());
                groupRow.setGroupName(contact.getGroupName());
                    // Inserted after sorting, so the group row stays at index 0 whatever its
                    // header text is.
                    contactLists.add(0, groupRow);
                    contact.setContactList(contactLists);
                }
    }

    /**
     * The spinner's list view is captured when its layout is inflated. The initial label and icon
     * follow the same rule as initView: the first head-teacher class, else the first class.
     * Picking an item reloads contacts for that class and replaces the list adapter.
     */
    private void initSpinnerButton(){
        spinnerButton.setResIdAndViewCreatedListener(R.layout.spinner_layout, new SpinnerButton.ViewCreatedListener() {
            @Override
            public void onViewCreated(View inflated) {
                spinnerListView = (ListView) inflated.findViewById(R.id.spinner_lv);
            }
        });
        getClassList();

        final Drawable drawable = getResources().getDrawable(
                R.drawable.is_head_teacher);
        final Drawable drawableRight = getResources().getDrawable(
                R.drawable.corner_forward_bottom);
        // Bounds are in pixels: the head-teacher icon covers 43×43 and the arrow 29×24, both
        // offset by 1.
        drawable.setBounds(1, 1, 44, 44);
        drawableRight.setBounds(1, 1, 30, 25);
        // Each non-teacher pass re-applies class 0; a teacher class overwrites that label, adds
        // the head-teacher icon and stops the loop.
        for (int i = 0; i < classList.size(); i++) {
            if (classList.get(i).getIsTeacher().equals("1")) {
                spinnerButton.setText(classList.get(i).getGradeName()
                        + classList.get(i).getClassesName());
                spinnerButton.setCompoundDrawables(drawable, null,
                        drawableRight, null);
                noticeClassAdapter.setChooseClassId(classList.get(i).getClassesId());
                break;
            } else {
                noticeClassAdapter.setChooseClassId(classList.get(0).getClassesId());
                spinnerButton.setText(classList.get(0).getGradeName()
                        + classList.get(0).getClassesName());
                spinnerButton.setCompoundDrawables(null, null,
                        drawableRight, null);
            }
        }

        spinnerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                spinnerButton.setText(classList.get(i).getGradeName()
                        + classList.get(i).getClassesName());
                if (classList.get(i).getIsTeacher().equals("1")) {
                    spinnerButton.setCompoundDrawables(drawable, null,
                            drawableRight, null);
                } else {
                    spinnerButton.setCompoundDrawables(null, null,
                            drawableRight, null);
                }
                noticeClassAdapter.setChooseClassId(classList.get(i).getClassesId());
                // getContact replaces contact and contactLists, so the new adapter is built from
                // the fresh rows of the picked class.
                getContact(classList.get(i).getClassesId());
                adapter = new ContactAdapter(getApplicationContext(), R.layout.row_contact, contactLists,sidebar,contact);
                listView.setAdapter(adapter);
                spinnerButton.dismiss();
            }
        });

    }
    /**
     * Sets classList and noticeClassAdapter; initSpinnerButton reads both right after this call,
     * so the order matters.
     */
    private void getClassList() {
        spinnerButton.showAble(true);
        LoginResult member = CCApplication.getInstance().getMemberInfo();
        classList = member.getClassesList();
        noticeClassAdapter = new NoticeClassAdapter(this, classList);
        spinnerListView.setAdapter(noticeClassAdapter);
    }
    private void getContactList(String classId){


    }
    private void initData() {


    }


    /**
     * Closes the screen without setting a result, unlike onBackPressed.
     */
    public void back(View view) {
        finish();
    }


    /**
     * Closes the spinner popup and shows the given text as its label.
     */
    private void handleClick(String member) {
        spinnerButton.dismiss();
        spinnerButton.setText(member);
    }

    /**
     * 取汉字拼音首字母（大写），英文字母不变，其他字符记为#
     *
     * @param input 汉字
     * @return 首字母
     */
    public String getFirstPinYin(String input) {
        // Each token adds one character: a pinyin token adds its first letter, a letter keeps
        // itself, and anything else adds "#". For example "张" gives "Z", "b" gives "B" and "1"
        // gives "#".
        ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(input);
        if (tokens != null && tokens.size() != 0) {
            StringBuffer sb = new StringBuffer();
            for (HanziToPinyin.Token token : tokens) {
                if (HanziToPinyin.Token.PINYIN == token.type) {
                    sb.append(token.target.charAt(0));
                } else {
                    if ((token.target.charAt(0) >= 'a' && token.target.charAt(0) <= 'z') || (token.target.charAt(0) >= 'A' && token.target.charAt(0) <= 'Z')) {
                        sb.append(token.target.charAt(0));
                    } else {
                        sb.append("#");
                    }
                }
            }

            return sb.toString().toUpperCase();
        } else {
            // When the converter returns no tokens, the input is returned unchanged and not
            // upper-cased.
            return input;
        }

    }

}
