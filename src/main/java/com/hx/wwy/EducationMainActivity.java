/*
 * Shows the education home screen: an ad banner that rotates itself, with dot indicators, four
 * fixed feature tiles, four forum tiles filled from the server, and a post button. onCreate binds
 * the views, sizes the banner, then requests the forum first page. That reply fills forumTypes,
 * dealTypes, inhibitStatus and the banner, and the click handlers read those fields later. Every
 * server reply arrives through the single onRequstComplete callback, which dispatches on
 * pendingRequest, so each request method sets that field before starting its task. Returning
 * activities chain further requests: a profile or identification result reloads the user's
 * details, and an area choice updates the area and then opens BabyMastersActivty.
 */
package com.hx.wwy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hx.parenting.listener.ContactsListCallback;
import com.hx.wwy.adapter.MainViewPagerAdapter;
import com.hx.parenting.asynctask.ContactsListTask;
import com.hx.wwy.asynctask.ForumFirstPageTask;
import com.hx.wwy.asynctask.UserInfoTask;
import com.hx.wwy.bean.AdResult;
import com.hx.wwy.bean.Area;
import com.hx.wwy.bean.BaseBean;
import com.hx.wwy.bean.DealType;
import com.hx.wwy.bean.ForumType;
import com.hx.wwy.bean.LoginResult;
import com.hx.wwy.bean.NewEducation;
import com.hx.wwy.bean.StudentResult;
import com.hx.wwy.listener.DismissListener;
import com.hx.wwy.listener.RequestCallback;
import com.hx.wwy.util.JsonParser;
import com.hx.wwy.util.LocalStore;
import com.hx.wwy.util.SessionStore;
import com.hx.wwy.util.ToastUtil;
import com.hx.wwy.widget.PopMenu;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EducationMainActivity extends BaseActivity implements OnPageChangeListener, OnClickListener, RequestCallback {

    /**
     * Delay between automatic banner flips in milliseconds: 5 * 1000 = 5000, used both for the
     * first flip after resume and for each later one.
     */
    private static final long AUTO_SCROLL_DELAY = 5 * 1000;
    private static final int AUTO_SCROLL_START_DELAY = 0;
    /**
     * Request code stored in pendingRequest so onRequstComplete routes the first page reply to
     * handleEducationResponse.
     */
    private static final int CODE_GET_FORUM_1STPAGE = 1000;

    /**
     * Path given to UserInfoTask when reloading the user's details, paired with
     * CODE_GET_USER_DETAIL for dispatch.
     */
    private static final String METHOD_USER_DETAIL = "/getUserDetail";
    /* 用户修改区域 */
    private static final String METHOD_MODIFY_AREA = "/modifyUserArea";
    /* 修改区域标识 */
    private static final int CODE_MODIFY_AREA = 102;
    /* 用户信息获取标识 */
    private static final int CODE_GET_USER_DETAIL = 101;
    /**
     * Request code for ProfileActivity; an OK result clears the app-wide refresh flag and reloads
     * the user's details.
     */
    private static final int CODE_PROFILE_REFRESH = 200;
    /**
     * Request code for ChooseAreasActivity; an OK result carries the chosen Area under the "area"
     * extra.
     */
    private static final int CODE_CHOOSEAREA = 100;
    /**
     * Request code for IdentificationActivity; an OK result reloads the user's details.
     */
    private static final int CODE_USER_REFRESH = 1111;
    ViewPager viewPager;
    /**
     * Area picked in ChooseAreasActivity, kept so that the CODE_MODIFY_AREA reply can copy its id
     * and name into loginResult once the server accepts the change.
     */
    private Area selectedArea;
    private FrameLayout bannerContainer;
    /** 轮播条目适配器 */
    private MainViewPagerAdapter pagerAdapter;
    private LinearLayout bannerDotContainer;
    /**
     * Empty list given to the first banner adapter so the pager has an adapter before any reply;
     * setupAds later installs a new adapter over the server's list instead of filling this one.
     */
    ArrayList<AdResult> adResults;
    /**
     * One dot per ad, built by setupBannerDots; highlightDot and onPageSelected index into it.
     */
    private ImageView[] dotViews;
    private NewEducation educationData;
    private DisplayImageOptions displayOptions;
    /** 用户信息 */
    LoginResult loginResult;
    /**
     * Banner height as a fraction of screen width, also passed to each adapter; at 0.5 a
     * 1080-pixel-wide screen gives a 540-pixel banner.
     */
    private double bannerRatio = 0.5;

    private ImageView societyPracticeIv;
    private ImageView parentsSchoolIv;
    private ImageView testOnlineIv;
    private ImageView expertAnswerIv;

    private ImageView physioHealthIv;
    private ImageView dietHealthIv;
    private ImageView studyHealthIv;
    private ImageView artHealthIv;

    /**
     * Badge shown only while LocalStore holds a positive unread count.
     */
    private ImageView unreadBadgeIv;

    private TextView physioHealthLabel;
    private TextView artHealthLabel;
    private TextView dietHealthLabel;
    private TextView studyHealthLabel;

    private LinearLayout physioHealthLayout;
    private LinearLayout artHealthLayout;
    private LinearLayout dietHealthLayout;
    private LinearLayout studyHealthLayout;

    /** 待处理的请求码 */
    private int pendingRequest;
    /**
     * Title-bar button reused as the post button; clicking it opens the forum-type menu, or the
     * banned dialog for muted users.
     */
    private Button submitButton;
    /**
     * Mute flag from the last successful first page reply; it is passed to each forum screen as
     * "inhibitStatus" and blocks posting.
     */
    private boolean inhibitStatus;
    /**
     * Forum types in server order: indexes 0 to 3 feed the physio, diet, study and art tiles, and
     * the post menu rows use the same positions. It stays null until a first page reply succeeds.
     */
    ArrayList<ForumType> forumTypes;
    /**
     * Deal types from the server, passed on as "dealtype" to the baby-master screens only when not
     * null.
     */
    ArrayList<DealType> dealTypes;

    @Override
    protected void onResume() {
        super.onResume();
        // The count read here was stored by handleEducationResponse, so each return to the screen
        // shows the badge for the last reply; a banner flip is then queued, which onPause cancels.
        int num = LocalStore.getInstance(this).getUnreadCount();
        if (num > 0) {
            unreadBadgeIv.setVisibility(View.VISIBLE);
        } else {
            unreadBadgeIv.setVisibility(View.INVISIBLE);
        }
        // 继续轮播
        bannerHandler.sendEmptyMessageDelayed(0, AUTO_SCROLL_DELAY);
    };

    @Override
    protected void initViews() {
        super.initViews();
        // 初始化轮播容器
        viewPager = (ViewPager) findViewById(R.id.vPager);
        // adjustBannerHeight casts this container's layout params to RelativeLayout params, so its
        // parent must be a RelativeLayout.
        bannerContainer = (FrameLayout) findViewById(R.id.teacher_main_activity_fl);
        bannerDotContainer = (LinearLayout) findViewById(R.id.ll_banner_dot);
        // 初始化功能容器
        societyPracticeIv = (ImageView) findViewById(R.id.education_main_society_practice);
        parentsSchoolIv = (ImageView) findViewById(R.id.education_main_parents_school);
        testOnlineIv = (ImageView) findViewById(R.id.education_main_test_online);
        expertAnswerIv = (ImageView) findViewById(R.id.education_main_expert_answer);

        physioHealthIv = (ImageView) findViewById(R.id.education_main_physicalandpsychological_health);
        dietHealthIv = (ImageView) findViewById(R.id.education_main_diet_health);
        studyHealthIv = (ImageView) findViewById(R.id.education_main_study_health);
        artHealthIv = (ImageView) findViewById(R.id.education_main_art_health);
        unreadBadgeIv = (ImageView) findViewById(R.id.unread_education_number_iv);
        // The shared submit button is restyled as a post icon: its background is replaced, its
        // text cleared and the button made visible.
        submitButton = (Button) findViewById(R.id.identification_submit);
        submitButton.setBackgroundResource(R.drawable.post_btn_selector);
        submitButton.setText("");
        submitButton.setVisibility(View.VISIBLE);
        physioHealthLabel = (TextView) findViewById(R.id.education_main_physicalandpsychological_health_text);
        artHealthLabel = (TextView) findViewById(R.id.education_main_art_health_text);
        dietHealthLabel = (TextView) findViewById(R.id.education_main_diet_health_text);
        studyHealthLabel = (TextView) findViewById(R.id.education_main_study_health_text);

        physioHealthLayout = (LinearLayout) findViewById(R.id.ll_education_main_physicalandpsychological_health);
        artHealthLayout = (LinearLayout) findViewById(R.id.ll_education_main_art_health);
        dietHealthLayout = (LinearLayout) findViewById(R.id.ll_education_main_diet_health);
        studyHealthLayout = (LinearLayout) findViewById(R.id.ll_education_main_study_health);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops the queued flip while the screen is hidden; onResume queues a fresh one, so only
        // one chain of flips runs.
        bannerHandler.removeMessages(0);
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = null;
        // Tiles map to forum types by list position: 0 physio, 2 study, 3 art. A null list means
        // the first page has not loaded yet, so a no-network toast is shown instead, as it is when
        // the list is too short to hold the tile's type.
        switch (v.getId()) {
            case R.id.education_main_expert_answer:// 在线自测
                openActivity(OnlineMeasureActivity.class, null);
                break;

            case R.id.education_main_test_online:// 家长学校
                openActivity(ParentsSchoolActivty.class, null);
                break;

            case R.id.education_main_parents_school:// 专家解答
                bundle = new Bundle();
                bundle.putBoolean("inhibitStatus", EducationMainActivity.this.inhibitStatus);
                // Opened with request code 1, which onActivityResult has no case for, so its
                // result changes nothing here.
                openActivity(ProfessorQuestionActivity.class, 1, bundle);

                break;

            case R.id.education_main_society_practice:// 社会实践
                openActivity(SocialPracticeActivity.class, null);
                break;

            case R.id.ll_education_main_physicalandpsychological_health:// 身心健康
                if (forumTypes != null && forumTypes.size() > 0) {
                    bundle = new Bundle();
                    bundle.putString("type", forumTypes.get(0).getTypeValue());
                    bundle.putString("title", forumTypes.get(0).getTypeName());
                    bundle.putBoolean("inhibitStatus", EducationMainActivity.this.inhibitStatus);
                    openActivity(PostActivity.class, bundle);
                } else {
                    ToastUtil.show("暂时无网络");
                }
                break;
            case R.id.ll_education_main_diet_health:// 饮食健康

                // Users with no area whose teacher and parent statuses are one empty and one "0",
                // or both "0", must pick an area first. The CODE_CHOOSEAREA result then saves the
                // area and opens BabyMastersActivty. Everyone else, and the case where loginResult
                // is null, goes straight to that screen.
                if ((loginResult != null && loginResult.getAreaId().equals("")
                        && (loginResult.getTeacherStatus().equals("") && loginResult.getParentsStatus().equals("0")
                                || loginResult.getTeacherStatus().equals("0")
                                        && loginResult.getParentsStatus().equals("")
                                || loginResult.getTeacherStatus().equals("0")
                                        && loginResult.getParentsStatus().equals("0")))) {
                    bundle = new Bundle();
                    bundle.putString("action", "chooseArea");
                    openActivity(ChooseAreasActivity.class, CODE_CHOOSEAREA, bundle);
                } else {
                    bundle = new Bundle();
                    if (dealTypes != null) {
                        bundle.putSerializable("dealtype", dealTypes);
                    }
                    bundle.putBoolean("inhibitStatus", EducationMainActivity.this.inhibitStatus);

                    openActivity(BabyMastersActivty.class, bundle);
                }

                break;

            case R.id.ll_education_main_study_health:// 学习健康
                if (forumTypes != null && forumTypes.size() > 2) {
                    bundle = new Bundle();
                    bundle.putString("type", forumTypes.get(2).getTypeValue());
                    bundle.putString("title", forumTypes.get(2).getTypeName());
                    bundle.putBoolean("inhibitStatus", EducationMainActivity.this.inhibitStatus);

                    openActivity(PostActivity.class, bundle);
                } else {
                    ToastUtil.show("暂时无网络");
                }
                break;

            case R.id.ll_education_main_art_health:// 艺术健康
                if (forumTypes != null && forumTypes.size() > 3) {
                    bundle = new Bundle();
                    bundle.putString("type", forumTypes.get(3).getTypeValue());
                    bundle.putString("title", forumTypes.get(3).getTypeName());
                    bundle.putBoolean("inhibitStatus", EducationMainActivity.this.inhibitStatus);

                    openActivity(PostActivity.class, bundle);
                } else {
                    ToastUtil.show("暂时无网络");
                }

                break;
            case R.id.identification_submit:// 发帖按钮
                // A muted user gets only the banned dialog and never sees the menu.
                if (this.inhibitStatus) {

                    showBannedDialog();
                } else {

                    // Builds one menu row per forum type, using StudentResult only for its name.
                    // Row position therefore equals the forumTypes index, which
                    // PopMenuItemClickListener relies on. With forumTypes null the button does
                    // nothing.
                    if (forumTypes != null) {
                        ArrayList<StudentResult> datas = new ArrayList<StudentResult>();
                        for (int i = 0; i < forumTypes.size(); i++) {
                            StudentResult data = new StudentResult();
                            data.setStudentName(forumTypes.get(i).getTypeName());
                            datas.add(data);
                        }
                        PopMenu popMenu = new PopMenu(this, datas, getStudentId());
                        popMenu.showAsDropDown(v);
                        popMenu.setOnItemClickListener(new PopMenuItemClickListener(this, popMenu));
                    }

                }

            default:
                break;
        }
    }

    /** 提示认证后才能操作 */
    public void showCertifyRequiredDialog() {
        // loginResult must be non-null here. Teacher status "2" gets only a toast asking the user
        // to wait; any other status gets the dialog offering identification.
        final String teacherStatus = this.loginResult.getTeacherStatus();
        if ("2".equals(teacherStatus)) {
            ToastUtil.show("认证完成后才能使用，请耐心等待！");
        } else {
            Dialog dialog = new AlertDialog.Builder(this).setTitle("提示").setMessage("认证用户才能操作，请先去完善资料！")
                    .setPositiveButton("以后再说", new CertifyLaterClickListener(this))
                    .setNegativeButton("马上去完善", new CertifyCompleteProfileClickListener(this)).create();
            // A dialog that cannot be cancelled ignores the back key and outside touches, so the
            // user must press one of its two buttons.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Prompt for muted users with a single acknowledge button; like the others it cannot be
     * cancelled with the back key.
     */
    public void showBannedDialog() {
        Dialog dialog = new AlertDialog.Builder(this).setMessage("由于您违规操作，已被禁言！")
                .setPositiveButton("知道了", new BannedDialogAckListener(this)).create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Same text as the certification dialog, but the confirm button opens ProfileActivity with
     * CODE_PROFILE_REFRESH instead of identification.
     */
    public void showCompleteProfileDialog() {
        Dialog dialog = new AlertDialog.Builder(this).setTitle("提示").setMessage("认证用户才能操作，请先去完善资料！")
                .setPositiveButton("以后再说", new ProfileLaterClickListener(this))
                .setNegativeButton("马上去完善", new ProfileCompleteClickListener(this)).create();
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unreadBadgeIv.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.education_main_activity);
        bannerRatio = 0.5;
        // Order matters: initViews must run first because the sizing, initData and bindListeners
        // steps all use its views. initData sets loginResult, which the request reads for its role
        // code. The request goes last because its reply writes into those views.
        initViews();
        adjustBannerHeight();
        initData();
        bindListeners();
        requestForumFirstPage();
    }

    /** 根据屏幕比例适配轮播图高度 */
    private void adjustBannerHeight() {
        int padding = 0;

        int screenWidth = this.getScreenWidth(this);

        int totalWidth = screenWidth - padding * 2;

        // With zero padding, a 720-pixel screen and a ratio of 0.5 give 360; the int cast drops
        // any fraction.
        int imageheight = (int) (bannerRatio * totalWidth);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerContainer.getLayoutParams();
        // The existing params object is changed in place without setLayoutParams; this works
        // because it runs in onCreate, before the first layout pass.
        params.height = imageheight;
    }

    private void setupBannerDots(int size) {
        // A single ad gets no dots and its queued flip is removed; the rotate handler also skips
        // flipping while the adapter holds one page.
        if (size == 1) {
            bannerHandler.removeMessages(0);
            return;
        }

        dotViews = new ImageView[size];
        // Clears dots from an earlier reply so a reload does not append a second row.
        bannerDotContainer.removeAllViews();

        for (int i = 0; i < dotViews.length; i++) {
            ImageView dotView = new ImageView(this);
            dotView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            dotViews[i] = dotView;
            // The first dot starts selected to match the pager's initial position 0.
            dotViews[i].setBackgroundResource(i == 0 ? R.drawable.banner_dot_selected : R.drawable.banner_dot_normal);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            // Margins are in raw pixels, 5 on each side, so dots sit 10 pixels apart.
            params.leftMargin = 5;
            params.rightMargin = 5;
            bannerDotContainer.addView(dotView, params);
        }
    }

    /**
     * Asks for the education first page: ads of image type 1, forum types, deal types, the mute
     * flag and the unread count.
     */
    private void requestForumFirstPage() {
        JSONObject json = new JSONObject();

        try {
            json.put("userId", getUserId());
            json.put("sessionId", getSessionId());
            json.put("clientId", clientId);
            json.put("studentId", getStudentId());
            json.put("adImageType", 1);
            json.put("deviceTokens", getDeviceTokens());
            // Uses the role code from loginResult when loaded, otherwise the one in SessionStore.
            json.put("roleCode", loginResult == null ? SessionStore.get(this).getRoleCode() : loginResult.getRoleCode());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Set before execute so onRequstComplete treats the reply as the first page.
        pendingRequest = CODE_GET_FORUM_1STPAGE;
        new ForumFirstPageTask(json, this, this).execute("/getForumFirstPage");
    }

    private void initData() {
        this.titleView.setText(R.string.education_index);
        // Tile icons are cached in memory, shown without scaling, decoded as RGB_565 at two bytes
        // per pixel, rotated per EXIF data and faded in over 300 ms; the view is cleared before
        // each load.
        displayOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheInMemory(true)
                .imageScaleType(ImageScaleType.NONE).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300)).build();
        loginResult = CCApplication.getInstance().getLoginResult();
        adResults = new ArrayList<AdResult>();
        pagerAdapter = new MainViewPagerAdapter(adResults, this, bannerRatio);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    protected void bindListeners() {
        // The title bar's custom view may be absent; when present it closes the screen.
        if (customView != null) {
            customView.setOnClickListener(new CustomViewClickListener(this));
        }
        // The right-hand title view forwards to onClick, which acts only if the view's id matches
        // one of its cases.
        this.secondaryView.setOnClickListener(new SecondaryViewClickListener(this));
        viewPager.setOnPageChangeListener(this);
        societyPracticeIv.setOnClickListener(this);
        parentsSchoolIv.setOnClickListener(this);
        testOnlineIv.setOnClickListener(this);
        expertAnswerIv.setOnClickListener(this);
        physioHealthLayout.setOnClickListener(this);
        dietHealthLayout.setOnClickListener(this);
        studyHealthLayout.setOnClickListener(this);
        artHealthLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onRequstComplete(String responseData) {
        // Only one request code is tracked, so a reply is handled as whichever request was started
        // last.
        switch (pendingRequest) {
            case CODE_GET_FORUM_1STPAGE: {
                handleEducationResponse(responseData);
            }
                break;

            /* ---- 获取用户信息 ---- */
            case CODE_GET_USER_DETAIL: {
                handleLoginResult(responseData);
                // The contacts list is refetched after every user-detail reply, whether or not
                // that reply succeeded.
                requestContactsList(this);
                break;
            }
            // 用户修改区域
            case CODE_MODIFY_AREA:
                BaseBean result = JsonParser.fromJson(responseData, BaseBean.class);
                // Result code 100 means success here, as in the other replies.
                if (result.getResultCode() == 100) {
                    // 修改区域成功
                    loginResult.setAreaId(selectedArea.getAreaId());
                    loginResult.setAreaName(selectedArea.getAreaName());

                    CCApplication.getInstance().saveLoginResult(loginResult);

                    Bundle bundle = new Bundle();
                    if (dealTypes != null) {
                        bundle.putSerializable("dealtype", dealTypes);
                    }
                    // Unlike the diet tile path, no "inhibitStatus" is passed here.
                    openActivity(BabyMastersActivty.class, bundle);
                } else {
                    ToastUtil.show(result.getResultInfo());
                }
                break;

            default:
                break;
        }
    }

    private void handleEducationResponse(String responseData) {
        NewEducation newEducation = JsonParser.fromJson(responseData, NewEducation.class);
        // A reply that fails to parse is ignored silently; a parsed reply with a code other than
        // 100 shows its message as a toast.
        if (newEducation != null && newEducation.getResultCode() == 100) {

            // Stored so that onResume can show or hide the unread badge.
            LocalStore.getInstance(this).setUnreadCount(newEducation.getTopicUnread());
            this.educationData = newEducation;
            if (educationData != null) {
                dealTypes = newEducation.getDealTypeList();

                inhibitStatus = newEducation.isInhibitStatus();
                // Persists the mute flag as the string "true" or "false" under "muted".
                SessionStore.getInstance(this).putString("muted", String.valueOf(inhibitStatus));
                // Dots are rebuilt before the new adapter is set, so their count matches the ads
                // when onPageSelected first fires.
                this.setupBannerDots(educationData.getAdvertisementList().size());
                setupAds(newEducation.getAdvertisementList());

                forumTypes = newEducation.getForumTypeList();
                // With fewer than four types the tiles keep their layout defaults, but forumTypes
                // is still stored, so the tile clicks check their own bounds.
                if (forumTypes != null && forumTypes.size() >= 4) {

                    physioHealthLabel.setText(forumTypes.get(0).getTypeName());
                    ImageLoader.getInstance().displayImage(forumTypes.get(0).getPicAddress(), physioHealthIv,
                            displayOptions);

                    dietHealthLabel.setText(forumTypes.get(1).getTypeName());
                    ImageLoader.getInstance().displayImage(forumTypes.get(1).getPicAddress(), dietHealthIv,
                            displayOptions);

                    studyHealthLabel.setText(forumTypes.get(2).getTypeName());
                    ImageLoader.getInstance().displayImage(forumTypes.get(2).getPicAddress(), studyHealthIv,
                            displayOptions);

                    artHealthLabel.setText(forumTypes.get(3).getTypeName());
                    ImageLoader.getInstance().displayImage(forumTypes.get(3).getPicAddress(), artHealthIv,
                            displayOptions);

                }
            }

        } else if (newEducation != null) {
            ToastUtil.show(newEducation.getResultInfo());
        }
    }

    private void setupAds(ArrayList<AdResult> advertisementList) {
        // A new adapter is built for every reply rather than refilling adResults.
        pagerAdapter = new MainViewPagerAdapter(advertisementList, this, bannerRatio);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Uses the ids from LocalStore and the client id from CCApplication, and passes the given
     * context to both the task and its callback.
     */
    private void requestContactsList(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", LocalStore.getInstance(this).getUserId());
            json.put("sessionId", LocalStore.getInstance(this).getSessionId());
            json.put("clientId", CCApplication.getInstance().getClientId());

            new ContactsListTask(json, new ContactsResultListener(this, context), context)
                    .execute("/getContactsList");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On success both the raw JSON is saved and loginResult is replaced, so later checks use the
     * fresh statuses; on failure the old loginResult stays.
     */
    private void handleLoginResult(String resultJson) {
        LoginResult result = JsonParser.fromJson(resultJson, LoginResult.class);
        if (result.getResultCode() == 100) {
            // request success
            CCApplication.getInstance().saveLoginJson(resultJson);
            this.loginResult = result;
        } else {
            ToastUtil.show(result.getResultInfo());
        }
    }

    /**
     * For index 2 of 4 dots, dot 2 becomes selected and dots 0, 1 and 3 normal.
     */
    private void highlightDot(int selectIndex) {
        for (int i = 0; i < dotViews.length; i++) {
            dotViews[i].setBackgroundResource(i == selectIndex ? R.drawable.banner_dot_selected
                    : R.drawable.banner_dot_normal);
        }
    }

    @Override
    public void onRequstCancelled() {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The modulo keeps the index inside the dot array: with 4 dots, page 5 lights dot 1.
        highlightDot(position % dotViews.length);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Dragging stops automatic flips; settling to idle queues the next flip 5 seconds later.
        toggleAutoScroll(state == ViewPager.SCROLL_STATE_IDLE);
    }

    protected void toggleAutoScroll(boolean start) {
        if (start) {
            bannerHandler.sendEmptyMessageDelayed(0, AUTO_SCROLL_DELAY);
        } else {
            bannerHandler.removeMessages(0);
        }
    }

    /**
     * Created with the activity, so onResume and onPause can always post to it and remove its
     * messages.
     */
    Handler bannerHandler = new BannerRotateHandler(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CODE_PROFILE_REFRESH:
                    // Clears the app-wide refresh flag before reloading, since the details are
                    // refetched right here.
                    CCApplication.getInstance().setNeedRefresh(false);
                    requestUserDetail();
                    break;
                case CODE_CHOOSEAREA:
                    // The area screen's OK result must carry extras holding a serialized Area
                    // under "area".
                    selectedArea = (Area) data.getExtras().getSerializable("area");
                    requestModifyArea(selectedArea.getAreaId());
                    break;
                case CODE_USER_REFRESH:
                    requestUserDetail();
                default:
                    break;

            }
        }
    }

    /**
     * Sends the chosen area id; the CODE_MODIFY_AREA reply copies selectedArea into loginResult on
     * success.
     */
    private void requestModifyArea(String areaId) {
        JSONObject json = new JSONObject();

        try {
            json.put("userId", getUserId());
            json.put("sessionId", getSessionId());
            json.put("clientId", clientId);
            json.put("areaId", areaId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        pendingRequest = CODE_MODIFY_AREA;
        new UserInfoTask(json, this, this).execute(METHOD_MODIFY_AREA);
    }

    /**
     * Reloads the user's details; the reply replaces loginResult and then triggers a contacts
     * refresh.
     */
    private void requestUserDetail() {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", getUserId());
            json.put("sessionId", getSessionId());
            json.put("clientId", clientId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        pendingRequest = CODE_GET_USER_DETAIL;
        new UserInfoTask(json, this, this).execute(METHOD_USER_DETAIL);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    /** 发帖菜单：宝贝达人类（第二个板块）走宝贝达人发布并先检查认证，其余板块发普通帖子 */
    static class PopMenuItemClickListener implements AdapterView.OnItemClickListener {
        private final EducationMainActivity activity;
        private final PopMenu popMenu;

        PopMenuItemClickListener(EducationMainActivity activity, PopMenu popMenu) {
            this.activity = activity;
            this.popMenu = popMenu;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes forumTypes directly, since the menu rows were built from it in the
            // same order.
            popMenu.dismiss();
            ForumType forumType = activity.forumTypes.get(position);
            // Every row but position 1 publishes a plain post, with publishType "0" and the type's
            // value and name.
            if (position != 1) {
                Bundle bundle = new Bundle();
                bundle.putString("type", forumType.getTypeValue());
                bundle.putString("title", forumType.getTypeName());
                bundle.putString("publishType", "0");
                activity.openActivity(PublishPostActivity.class, bundle);
                return;
            }
            // 与社区发布宝贝达人相同的认证检查
            if (activity.loginResult.mustWaitForCertification()) {
                // Waiting for certification is checked before an incomplete profile, so only one
                // prompt shows.
                activity.showCertifyRequiredDialog();
            } else if (activity.loginResult.mustCompleteProfile()) {
                activity.showCompleteProfileDialog();
            } else {
                Bundle bundle = new Bundle();
                if (activity.dealTypes != null) {
                    bundle.putSerializable("dealtype", activity.dealTypes);
                }
                activity.openActivity(PublishBabyMasterActivity.class, bundle);
            }
        }
    }

    /** 认证提示“以后再说”：关闭对话框 */
    static class CertifyLaterClickListener extends DismissListener {
        /**
         * The activity argument is not kept; the button behaves as DismissListener defines.
         */
        CertifyLaterClickListener(EducationMainActivity activity) {
        }
    }

    /** 认证提示“马上去完善”：去认证，回来后重新取用户信息 */
    static class CertifyCompleteProfileClickListener implements DialogInterface.OnClickListener {
        private final EducationMainActivity activity;

        CertifyCompleteProfileClickListener(EducationMainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // CODE_USER_REFRESH makes an OK return reload the user's details, so the certification
            // checks see new statuses.
            activity.openActivity(IdentificationActivity.class, CODE_USER_REFRESH, null);
        }
    }

    /** 禁言提示“知道了”：关闭对话框 */
    static class BannedDialogAckListener extends DismissListener {
        BannedDialogAckListener(EducationMainActivity activity) {
        }
    }

    /** 完善资料提示“以后再说”：关闭对话框 */
    static class ProfileLaterClickListener extends DismissListener {
        ProfileLaterClickListener(EducationMainActivity activity) {
        }
    }

    /** 完善资料提示“马上去完善”：去完善资料，回来后重新取用户信息 */
    static class ProfileCompleteClickListener implements DialogInterface.OnClickListener {
        private final EducationMainActivity activity;

        ProfileCompleteClickListener(EducationMainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // CODE_PROFILE_REFRESH makes an OK return clear the refresh flag and reload the user's
            // details.
            activity.openActivity(ProfileActivity.class, CODE_PROFILE_REFRESH, null);
        }
    }

    /** 标题栏返回区域：关闭界面 */
    static class CustomViewClickListener implements OnClickListener {
        private final EducationMainActivity activity;

        CustomViewClickListener(EducationMainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }

    /** 标题栏右侧按钮：即发帖按钮 */
    static class SecondaryViewClickListener implements OnClickListener {
        private final EducationMainActivity activity;

        SecondaryViewClickListener(EducationMainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Routes the click through the activity's switch, which selects its case by the view's
            // id.
            activity.onClick(v);
        }
    }

    /** 轮播：多于一张广告时翻到下一张，AUTO_SCROLL_DELAY后再翻 */
    static class BannerRotateHandler extends Handler {
        private final EducationMainActivity activity;

        BannerRotateHandler(EducationMainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Removing queued flips first keeps at most one pending. The repost is unconditional,
            // so rotation continues until onPause or a drag removes it.
            removeMessages(0);
            if (activity.pagerAdapter != null && activity.pagerAdapter.getCount() > 1) {
                activity.viewPager.setCurrentItem(activity.viewPager.getCurrentItem() + 1);
            }
            sendEmptyMessageDelayed(0, AUTO_SCROLL_DELAY);
        }
    }

    /** 通讯录取回后存入本地 */
    static class ContactsResultListener extends ContactsListCallback {
        ContactsResultListener(EducationMainActivity activity, Context context) {
            // Passes null as the first argument; the activity argument is unused.
            super(null, context);
        }
    }
}
