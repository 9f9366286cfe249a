/*
 * Main screen of the teacher app. It shows a sliding menu, a profile header and one button for
 * going online or offline, and it keeps that button in step with the server's online record, the
 * Cyvabex call login and Prefs. On start it checks approval, and only an approved account sees the
 * online button. Going online first logs into Cyvabex; once that succeeds with isOnlineBtnClicked
 * set, onLoginCyvabexSuccess asks the server to set the account online. Broadcasts, logout
 * callbacks and network changes lead to checkOnlineState, whose CheckListener matches the button
 * to the server's record. Today's appointments are loaded into the shared TimerManager, whose
 * timeouts warn about or end calls.
 */
package com.elberel.teacher.funchat.main;

import android.Manifest;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.welvonor.publicutils.BroadCastReceiverUtil;
import com.welvonor.publicutils.DisplayUtil;
import com.welvonor.publicutils.SystemUtils;
import com.welvonor.publicutils.ToastUtils;
import com.welvonor.publicutils.dialog.MyProgressDialog;
import com.welvonor.publicutils.log.AppLog;
import com.welvonor.publicutils.uitls.TimeUtil;
import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.Profile.MyProfileActivity;
import com.elberel.teacher.funchat.Profile.ProfileCompleteActivity;
import com.elberel.teacher.funchat.Profile.ProfileVideoActivity;
import com.elberel.teacher.funchat.Profile.Tags.TagActivity;
import com.elberel.teacher.funchat.Profile.entity.Language;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.appointment.AppointmentActivity;
import com.elberel.teacher.funchat.base.BaseFragmentActivity;
import com.elberel.teacher.funchat.base.BugTagsLog;
import com.elberel.teacher.funchat.base.webview.WebViewActivity;
import com.elberel.teacher.funchat.chat.ChatControl;
import com.elberel.teacher.funchat.chat.intf.IChatMsgGroupListener;
import com.elberel.teacher.funchat.course.MyCourseTabActivity;
import com.elberel.teacher.funchat.database.DataBaseHelperManager;
import com.elberel.teacher.funchat.database.msg.MessageGroupDb;
import com.elberel.teacher.funchat.database.userinfo.UserInfoDb;
import com.elberel.teacher.funchat.guide.GuideDialog;
import com.elberel.teacher.funchat.history.chat.ChatHistoryActivity;
import com.elberel.teacher.funchat.history.review.ReviewActivity;
import com.elberel.teacher.funchat.image.loader.CustomImageLoader;
import com.elberel.teacher.funchat.justtalk.init.ILoginCyvabexListener;
import com.elberel.teacher.funchat.justtalk.init.ILogoutCyvabexListener;
import com.elberel.teacher.funchat.justtalk.init.CyvabexDataHelper;
import com.elberel.teacher.funchat.justtalk.init.CyvabexLoginControl;
import com.elberel.teacher.funchat.justtalk.init.LogoutType;
import com.elberel.teacher.funchat.justtalk.mtc.CallActivity;
import com.elberel.teacher.funchat.justtalk.mtc.CallControl;
import com.elberel.teacher.funchat.justtalk.mtc.FloatWindowService;
import com.elberel.teacher.funchat.justtalk.mtc.MtcCallDelegate;
import com.elberel.teacher.funchat.login.LoginActivity;
import com.elberel.teacher.funchat.main.SlidingMenu.MenuStatus;
import com.elberel.teacher.funchat.main.SlidingMenu.MenuStatusListener;
import com.elberel.teacher.funchat.main.myenum.State;
import com.elberel.teacher.funchat.message.MessageGroupActivity;
import com.elberel.teacher.funchat.more.MoreActivity;
import com.elberel.teacher.funchat.myearning.MyEarningActivity;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.Appointment;
import com.elberel.teacher.funchat.net.entity.AppointmentInfo;
import com.elberel.teacher.funchat.net.entity.CheckExamineBean;
import com.elberel.teacher.funchat.net.entity.DayAppointment;
import com.elberel.teacher.funchat.net.entity.Tconline;
import com.elberel.teacher.funchat.net.task.CheckIsExamineTask;
import com.elberel.teacher.funchat.net.task.ChonlineTask;
import com.elberel.teacher.funchat.net.task.GetAppointmentsTask;
import com.elberel.teacher.funchat.net.task.SetOffLineTask;
import com.elberel.teacher.funchat.net.task.SetOnlineTask;
import com.elberel.teacher.funchat.permission.FZPermissionItem;
import com.elberel.teacher.funchat.permission.FZPermissionUtils;
import com.elberel.teacher.funchat.permission.FZSimplePermissionListener;
import com.elberel.teacher.funchat.rankings.RankingsActivity;
import com.elberel.teacher.funchat.service.UploadLogService;
import com.elberel.teacher.funchat.setting.SettingActivity;
import com.elberel.teacher.funchat.utils.AppUpdateUtils;
import com.elberel.teacher.funchat.utils.Prefs;
import com.elberel.teacher.funchat.utils.TimerManager;
import com.elberel.teacher.funchat.views.RoundImageView;
import com.elberel.teacher.funchat.views.SimpleDialog;
import com.cyvabex.cloud.lemon.MtcAcv;
import com.cyvabex.cloud.lemon.MtcCli;
import com.cyvabex.cloud.zmf.ZmfAudio;
import com.cyvabex.cloud.zmf.ZmfVideo;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnTouch;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as broadcast receiver, chat message-group listener, Cyvabex login and logout listener,
 * auto-offline target and appointment timer listener. Each registration made during onCreate is
 * undone in finish or onDestroy.
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends BaseFragmentActivity
        implements BroadCastReceiverUtil.OnReceiveBroadcast, IChatMsgGroupListener, ILoginCyvabexListener,
        ILogoutCyvabexListener, AutoOfflineHelper.IAutoOffline, TimerManager.IOverdueListener,TimerManager.ITimeoutListener {

    private static final String TAG = "MainActivity";
    /**
     * Request code used when the video page is opened from checkResult or after the completion
     * page; onActivityResult has no branch that acts on it.
     */
    public static final int REQUEST_TO_PROFILEVIDEOACTIVITY = 720;
    /**
     * With RESULT_OK, onActivityResult treats this code and the settings code as a return from
     * logout.
     */
    private static final int REQUEST_TO_MOREACTIVITY = 721;
    // 进完成资料页面
    private static final int REQUEST_TO_PROFILECOMPLETEACTIVITY = 723;
    // 进“设置”页面
    private static final int REQUEST_TO_SETTINGACTIVITY = 725;
    /**
     * Handle returned by BroadCastReceiverUtil; it is unregistered and nulled in both finish and
     * onDestroy.
     */
    private BroadcastReceiver mBroadcastReceiver;

    @ViewInject(R.id.tv_nick_name)
    private TextView mTvNickName;
    @ViewInject(R.id.tv_start)
    private TextView mTvStar;
    @ViewInject(R.id.rb_start)
    private RatingBar ratingBar;
    @ViewInject(R.id.tv_time)
    private TextView mTvTotalTime;
    @ViewInject(R.id.teacher_head_img)
    private RoundImageView mIvAvtor;

    /**
     * Its selected state is the UI's online flag: selected shows the offline label, and
     * onClickGoOnlineBtn reads it to choose a direction. It stays hidden until the account is
     * approved.
     */
    @ViewInject(R.id.btn_online)
    private Button mBtnOnline;

    // 重新申请
    @ViewInject(R.id.btn_reapply)
    private Button mBtnApplyFailed;
    // 未审核通过或待审核
    @ViewInject(R.id.tv_check_waring)
    private TextView mTvApplyFailed;

    /**
     * Unread badge. onResume shows it for unread messages, notices or appointments, new-message
     * callbacks show it, and only onResume hides it.
     */
    @ViewInject(R.id.tv_notify_icon)
    private TextView tvNotifyI;

    /**
     * Notice shown while Prefs marks the account as online on PC; showOnline toggles it and a
     * Cyvabex login hides it.
     */
    @ViewInject(R.id.online_pc)
    private LinearLayout mOnlinePcNoticeLay;

    /**
     * Looked up by id in findViews rather than injected; its status listener enables or disables
     * the menu rows.
     */
    private SlidingMenu mMenu;

    @ViewInject(R.id.rankings)
    private RelativeLayout mRankings;

    @ViewInject(R.id.ryt_home)
    private RelativeLayout mRytHome;

    @ViewInject(R.id.ryt_appointment)
    private RelativeLayout mRytAppointment;

    @ViewInject(R.id.ryt_courses)
    private RelativeLayout mRytCourses;

    @ViewInject(R.id.ryt_earnings)
    private RelativeLayout mRytEarnings;

    @ViewInject(R.id.ryt_chat_history)
    private RelativeLayout mRytChatHistory;

    @ViewInject(R.id.ryt_my_reviews)
    private RelativeLayout mRytMyReview;

    @ViewInject(R.id.ryt_user_info)
    private RelativeLayout mRytMyProfile;

    // 邀请一位导师
    @ViewInject(R.id.ryt_invite_a_tutor)
    private RelativeLayout mRytInviteTutor;

    // "更多"结点
    @ViewInject(R.id.ryt_more)
    private RelativeLayout ryt_more;

    @ViewInject(R.id.rl_right)
    private RelativeLayout mRLRight;

    /**
     * Set when the guide dialog was asked for while the menu was open; the close callback then
     * shows the guide once and clears the flag.
     */
    private boolean reloadGDOnMenuChanged = false;

    @ViewInject(R.id.refer_now)
    private Button mBtnRefer;

    @ViewInject(R.id.tv_refer_now)
    private TextView mTvReferNow;

    /**
     * Holds the last status reported by the menu listener; showGuideDialog reads it to put the
     * guide off while the menu is open.
     */
    private SlidingMenu.MenuStatus menuState = SlidingMenu.MenuStatus.MENU_STATUS_CLOSE;// 标记菜单是否打开，默认关闭
    /**
     * Set to the most recently created instance in onCreate; nothing in this class resets it.
     */
    private static MainActivity mInstance;

    /**
     * At most one guide dialog is kept, because showGuideDialog dismisses the old one before
     * building a new one.
     */
    private GuideDialog mGuideDialog;
    // dialog
    private MyProgressDialog mWaittingDialog;

    /**
     * Prompt to complete the profile; showCompleteDialog does not open a second copy while one is
     * showing.
     */
    private SimpleDialog mCompleteDialog;

    // task
    private SetOnlineTask mSetOnlineTask;
    /**
     * Each request helper cancels the previous task of the same kind before replacing it.
     */
    private SetOffLineTask mSetOffLineTask;

    /**
     * Latest online-status check. onClickGoOnlineBtn cancels and clears it; checkOnlineState
     * cancels it and then replaces it.
     */
    private ChonlineTask mCheckOnlineTask;

    /**
     * Shows the dialog that offers to go online again after the server or auto-offline took the
     * account offline; it is cancelled in finish and onDestroy.
     */
    private ReOnlineDialogHelper reOnlineDialogHelper;
    /**
     * Approval request started from onStart; any previous one is cancelled first.
     */
    private CheckIsExamineTask mCheckIsExamineTask;

    /**
     * justalk登录成功后是否需要请求上线
     */
    public boolean isOnlineBtnClicked;

    /**
     * Shared TimerManager singleton. This activity registers for its overdue and timeout callbacks
     * and gives it the server time and the appointment list.
     */
    private TimerManager mTimeManager;
    /**
     * Day groups from the last successful appointment fetch. Index 0 supplies the now_time and the
     * list that checkAbsent trims.
     */
    List<DayAppointment> mOrderList;

    /**
     * Closes the wait dialog first so the prompt is not hidden behind it, then shows at most one
     * completion prompt. The positive button opens the own profile and the negative button only
     * closes the prompt. Nothing is shown while the activity is finishing.
     */
    private void showCompleteDialog() {
        if (mWaittingDialog != null && mWaittingDialog.isShowing()) {
            mWaittingDialog.dismiss();
        }
        if (mCompleteDialog != null && mCompleteDialog.isShowing()) {
            return;
        }
        if (isFinishing()) {
            return;
        }
        mCompleteDialog = new SimpleDialog(this, new SimpleDialog.onButtonClick() {
            @Override
            public void onPosBtnClick() {
                gotoMyProfileActivity();
            }

            @Override
            public void onNegBtnClick() {
            }
        }, getString(R.string.complete_your_profile), getString(R.string.complete_up), getString(R.string.cancel));
        mCompleteDialog.show();
    }

    /**
     * Plain explicit intent with no extras.
     */
    public static Intent createtIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        return intent;
    }

    /**
     * requestWindowFeature must run before the content view is set, so it comes before
     * super.onCreate. findViews needs the injected views. showOnline needs mBtnOnline and the
     * helpers created above it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        BugTagsLog.d(TAG, "onCreate..");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        mInstance = this;
        // Passes no message; the error paths pass the server's description instead.
        checkAppVersion(null);
        findViews();

        // Created before showOnline and the receivers, because the online-check path can show the
        // re-online dialog.
        reOnlineDialogHelper = new ReOnlineDialogHelper(this);

        AutoOfflineHelper.getInstance().registerTimeSecondListener(this);

        // showOnline reads the stored online flag but does nothing until Prefs marks the account
        // approved, so a new account keeps the button as the layout set it.
        showMainUi();
        showOnline(Prefs.getInstance().isOnline());

        initBroadCastReceiver();
        initTimeManager();

        ArrayList<FZPermissionItem> arrayList = new ArrayList<>();
        arrayList.add(new FZPermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        arrayList.add(new FZPermissionItem(Manifest.permission.CAMERA));
        // Both callbacks are empty, so the screen carries on the same way whether or not storage
        // and camera are granted.
        FZPermissionUtils.getInstance().requestPermission(this, arrayList, new FZSimplePermissionListener() {
            @Override
            public void onPermissionCancle() {

            }

            @Override
            public void onPermissionFinish() {

            }
        });
    }

    /**
     * Returns whichever instance last ran onCreate, or null before any has.
     */
    public static MainActivity getInstance(){
        return mInstance;
    };

    /**
     * Approval is checked again each time the screen becomes visible, so returning from the
     * profile or video pages updates the buttons.
     */
    @Override
    protected void onStart() {
        super.onStart();

        checkIsExamined();
    }

    /**
     * Reloads the avatar from Prefs so one changed while this screen was stopped is shown.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        CustomImageLoader.getInstance().loadImage(mIvAvtor, Prefs.getInstance().getAvatar());
    }

    /**
     * 初始化BroadCast
     */
    private void initBroadCastReceiver() {
        // Registers for message-group callbacks so that new messages light the badge; onDestroy
        // undoes this.
        ChatControl.getInstance().registerChatMsgGroupCallback(this);
        // 注册广播
        mBroadcastReceiver = BroadCastReceiverUtil.registerBroadcastReceiver(this,
                new String[]{"com.elberel.teacher.funchat.APPOINTMENT_RECEIVED", "com.elberel.teacher.funchat.PROFILE_CHANGED",
                        "com.elberel.teacher.funchat.PROFILE_AVATAR_CHANGED", "com.elberel.teacher.funchat.PROFILE_NICKNAME_CHANGED",
                        "com.elberel.teacher.funchat.PROFILE_STAR_CHANGED", "com.elberel.teacher.funchat.PROFILE_TIME_CHANGED",
                        "com.elberel.teacher.funchat.NOTIFY_RECEIVED", "com.elberel.teacher.funchat.STATE_OFFLINE",
                        "com.elberel.teacher.funchat.STATE_CHECK", "com.elberel.teacher.funchat.COMPLETE_PROFILE",
                        "com.elberel.teacher.funchat.JUSTTALK_LOGOUT", "com.elberel.teacher.funchat.APPLICATION_DIALOG",
                        "com.elberel.teacher.funchat.action.network_disconnected",
                        "com.elberel.teacher.funchat.action.check.online",
                        "com.elberel.teacher.funchat.action.network_connected"
                }, this);

        // The login listener carries out the second half of going online, and the logout listener
        // resets the button and checks the server again.
        CyvabexLoginControl.getInstance().regisiterLogoutListener(this);
        CyvabexLoginControl.getInstance().regisiterLoginListener(this);
    }

    /**
     * 初始化闹钟timeManager
     */
    private void initTimeManager() {
        // Only registration happens here; the timer is started later in getTodayAppointments, once
        // appointment data arrives.
        mTimeManager = TimerManager.getInstance();
        mTimeManager.registerOverdueListener(this);
        mTimeManager.registerTimeOutListener(this);
    }

    /**
     * 检查软件更新
     */
    private void checkAppVersion(String msg) {
        // Builds a new AppUpdateUtils on each call. msg is null at startup and is the server's
        // description after a request failed with code 21900.
        new AppUpdateUtils(this).checkUpdate(true, msg);
    }

    /**
     * 检查是否已审核通过
     */
    private void checkIsExamined() {
        // A locally stored approval skips the request, so once an account is approved the server
        // is not asked again on later starts.
        if (Prefs.getInstance().isExamine()) {
            BugTagsLog.d(TAG, "checkIsExamined,本地数据显示:已审核通过");
            handleExamined();
            return;
        }
        if (mCheckIsExamineTask != null) {
            mCheckIsExamineTask.cancel();
        }
        mCheckIsExamineTask = new CheckIsExamineTask(new ILoadingFinish() {
            @Override
            public void onLoadingSuccess(String msg, Object object) {

                // A null or unexpected payload is handled like a failure: checkResult(null) shows
                // the reapply state.
                if (object == null) {
                    checkResult(null);
                    return;
                }

                if (!(object instanceof CheckExamineBean)) {
                    checkResult(null);
                    return;
                }
                CheckExamineBean examineBean = (CheckExamineBean) object;
                // The teacher type is saved before checkResult so that handleExamined, which reads
                // it from Prefs, sees the new value.
                Prefs.getInstance().setTeacherType(examineBean.tch_type);
                checkResult(examineBean);

                // 针对当导师是中国老师所对应的界面展示。
                if (examineBean.tch_type == 1) {
                    // Type 1 hides the rankings, invite and refer entries.
                    showChineseTeacherView();
                }

            }

            @Override
            public void onLoadingFail(String errorMsg, CError error) {
                checkResult(null);
            }
        }, this);
        mCheckIsExamineTask.request();
    }

    /**
     * 针对当导师是中国老师所对应的界面展示。
     */
    private void showChineseTeacherView() {
        mRankings.setVisibility(View.GONE);
        mRytInviteTutor.setVisibility(View.GONE);
        mBtnRefer.setVisibility(View.GONE);
        mTvReferNow.setVisibility(View.GONE);
    }

    /**
     * An incomplete profile wins over every approval state and opens the completion page. After
     * that, is_examine 0 opens video recording, 1 shows pending, 3 shows rejected with the reapply
     * button, and 2 together with is_complete 1 approves. Any other combination is shown as
     * pending. Example: is_complete 1 and is_examine 2 reach handleExamined, while is_complete 0
     * and is_examine 2 open the completion page.
     */
    public void checkResult(CheckExamineBean result) {
        if (result == null) {
            applyFailed();
            return;
        }
        if (result.is_complete == 0) {
            // Languages and country from the local user record prefill the completion page; with
            // no record, an empty list and an empty country are passed.
            UserInfoDb userInfoDb = DataBaseHelperManager.getInstance().getUserInfoDbHelper()
                    .getUserInfoDb(Prefs.getInstance().getLoginUID());
            BugTagsLog.d(TAG, "checkResult,userInfoDb:" + userInfoDb);
            ArrayList<Language> languages = new ArrayList<>();
            String country = "";
            if (userInfoDb != null) {
                languages = userInfoDb.getLanguageList();
                country = userInfoDb.getCountry();
            }
            startActivity(ProfileCompleteActivity.createIntent(this, languages, country));
        } else if (result.is_examine == 0) {
            // 去录视频
            startActivityForResult(ProfileVideoActivity.createIntent(this, true), REQUEST_TO_PROFILEVIDEOACTIVITY);
        } else if (result.is_examine == 1) {
            // 待审
            mTvApplyFailed.setText(R.string.apply_ing);
            applying();
        } else if (result.is_examine == 3) {
            // 审核失败
            mTvApplyFailed.setText(R.string.apply_failed);
            applyFailed();
        } else if (result.is_examine == 2 && result.is_complete == 1) {
            // 审核通过
            handleExamined();
        } else {
            // 其他情况按待审处理
            mTvApplyFailed.setText(R.string.apply_ing);
            applying();
        }
    }

    /**
     * Shows the warning text and the reapply button and hides the online button. Callers set the
     * text, except on the null path, which keeps whatever text the view already holds.
     */
    private void applyFailed() {
        BugTagsLog.d(TAG, "applyFailed");
        mTvApplyFailed.setVisibility(View.VISIBLE);
        mBtnApplyFailed.setVisibility(View.VISIBLE);
        mBtnOnline.setVisibility(View.GONE);
    }

    /**
     * Pending state: the text is shown but neither button, so the teacher can neither reapply nor
     * go online.
     */
    private void applying() {
        mTvApplyFailed.setVisibility(View.VISIBLE);
        mBtnApplyFailed.setVisibility(View.GONE);
        mBtnOnline.setVisibility(View.GONE);
    }

    /**
     * Stores approval first, because showOnline and showGuideDialog return early while Prefs says
     * the account is not approved.
     */
    private void handleExamined() {
        Prefs.getInstance().setExamine(true);
        mTvApplyFailed.setVisibility(View.GONE);
        mBtnApplyFailed.setVisibility(View.GONE);
        mBtnOnline.setVisibility(View.VISIBLE);

        // 显示用户引导界面,保证界面出来了。
        mBtnOnline.post(new Runnable() {
            @Override
            public void run() {
                // Runs after the post, once the button has been laid out; showGuideDialog returns
                // early while the button's height is still 0.
                showGuideDialog();
            }
        });

        // Only when Prefs asks for it, notification id 320 is cancelled and the server's online
        // record is fetched.
        if (Prefs.getInstance().needCheckOnlineState()) {
            ((NotificationManager) getSystemService(MainActivity.this.NOTIFICATION_SERVICE)).cancel(320);
            checkOnlineState();
        }

        // 针对当导师是中国老师所对应的界面展示。
        if (Prefs.getInstance().getTeacherType() == 1) {
            showChineseTeacherView();
        }

    }

    /**
     * Besides setting up the menu, fetches today's appointments. That request goes out once per
     * creation and again on APPOINTMENT_RECEIVED.
     */
    private void findViews() {
        mMenu = (SlidingMenu) findViewById(R.id.id_menu);
        mMenu.setMenuStatusListener(new MenuStatusListener() {
            @Override
            public void onMenuStatus(MenuStatus menuStatus) {
                // Every status is stored, but only OPEN and CLOSE change the rows; any other
                // status keeps their current enabled state.
                menuState = menuStatus;
                if (menuStatus == MenuStatus.MENU_STATUS_OPEN) {
                    BugTagsLog.d(TAG, "onMenuStatus MENU_STATUS_OPEN");
                    enableRyt();
                } else if (menuStatus == MenuStatus.MENU_STATUS_CLOSE) {
                    BugTagsLog.d(TAG, "onMenuStatus MENU_STATUS_CLOSE");
                    // A disabled view does not pass touches to its touch listener, so closing the
                    // menu stops the row handlers from opening pages.
                    disEnableRyt();
                    if (reloadGDOnMenuChanged) {
                        showGuideDialog();
                        reloadGDOnMenuChanged = false;
                    }
                }
            }
        });

        BugTagsLog.d(TAG, "setMenuStatusListener");
        // Rows start disabled to match the menu's initial closed state.
        disEnableRyt();
        getTodayAppointments();
    }

    /**
     * Expects that have_lesson 1 comes with at least one day group in total_lists, because index 0
     * is read directly. On success the TimerManager gets the first group's now_time and the
     * trimmed list, and is then started.
     */
    private void getTodayAppointments() {
        GetAppointmentsTask getAppointmentsTask = new GetAppointmentsTask(new ILoadingFinish() {
            @Override
            public void onLoadingSuccess(String msg, Object object) {
                AppointmentInfo appointmentInfo = (AppointmentInfo) object;
                // Any have_lesson other than 1 leaves mOrderList and the timer as they were.
                if (appointmentInfo.have_lesson != 1) {
                    return;
                }
                mOrderList = appointmentInfo.total_lists;
                AppLog.d(TAG, "GetAppointmentsTask onLoadingSuccess: " + mOrderList.get(0).lists.toString());
                if (mOrderList.get(0).lists.isEmpty()) {
                    return;
                }
                // now_time of the first group serves as the server clock, both for setNowTime and
                // inside checkAbsent.
                long nowTime = mOrderList.get(0).now_time;
                List<Appointment> appointments = checkAbsent();
                mTimeManager.setNowTime(nowTime);
                mTimeManager.setAppointments(appointments);

                // Called on every successful fetch, so a later fetch hands the timer the new list
                // and starts it again.
                mTimeManager.start(0,1000);
            }

            @Override
            public void onLoadingFail(String msg, CError error) {
                AppLog.d(TAG, "GetAppointmentsTask onLoadingFail: " + error.toString());
            }
        }, 1, mActivity);

        getAppointmentsTask.request(false);
    }

    /**
     * Flattens every day group into one list, then removes the first group's appointments that
     * began before its now_time. It stops at the first one that has not, so that group is expected
     * to be sorted by begin time. Example: now_time 1000 with begins 900, 950, 1200, 800 removes
     * 900 and 950 and keeps 1200 and 800. An appointment that begins exactly at now_time is kept,
     * since 0 is not above 0.
     */
    private List<Appointment> checkAbsent() {
        List<Appointment> list = new ArrayList<>();
        for (DayAppointment dayAppointment : mOrderList) {
            list.addAll(dayAppointment.lists);
        }
        for (Appointment appointment : mOrderList.get(0).lists) {
            if (mOrderList.get(0).now_time - appointment.lsn_begin_time > 0) {// 已过时间
                list.remove(appointment);
            } else {
                break;
            }
        }
        return list;
    }

    /**
     * Covers the ten menu rows with touch handlers; the settings entry is bound by click and is
     * not part of this set.
     */
    private void disEnableRyt() {
        BugTagsLog.d(TAG, "disEnableRyt");
        mRytHome.setEnabled(false);
        mRytAppointment.setEnabled(false);
        mRytCourses.setEnabled(false);
        mRytEarnings.setEnabled(false);
        mRytChatHistory.setEnabled(false);
        mRytMyReview.setEnabled(false);
        mRytMyProfile.setEnabled(false);
        mRytInviteTutor.setEnabled(false);
        ryt_more.setEnabled(false);
        mRankings.setEnabled(false);
    }

    /**
     * Must list the same rows as disEnableRyt; a row left out of one of the two would stay enabled
     * or disabled permanently.
     */
    private void enableRyt() {
        mRytHome.setEnabled(true);
        mRytAppointment.setEnabled(true);
        mRytCourses.setEnabled(true);
        mRytEarnings.setEnabled(true);
        mRytChatHistory.setEnabled(true);
        mRytMyReview.setEnabled(true);
        mRytMyProfile.setEnabled(true);
        mRytInviteTutor.setEnabled(true);
        ryt_more.setEnabled(true);
        mRankings.setEnabled(true);
    }

    /**
     * 设置或更新主UI
     */
    public void showMainUi() {

        BugTagsLog.d(TAG, "showMainUi .. ");
        // The rating bar is one star that is always full; the numeric star value is shown in
        // mTvStar instead.
        ratingBar.setRating(1);
        ratingBar.setNumStars(1);
        mTvNickName.setText(Prefs.getInstance().getNickname());
        mTvStar.setText(Prefs.getInstance().getStar() + "");
        CustomImageLoader.getInstance().loadImage(mIvAvtor, Prefs.getInstance().getAvatar());

        // teaching_time
        mTvTotalTime.setText(getString(R.string.total_ours) + " " + TimeUtil.getShowHourMinuteEnglish(Prefs.getInstance().getTotaltime(), true));
    }

    /**
     * 显示用户引导界面
     */
    private void showGuideDialog() {
        BugTagsLog.d(TAG, "showGuideDialog .. ");
        // Checks run in this order: not approved, menu open, button not yet laid out (height 0),
        // activity finishing. Only the open-menu case is retried automatically, through
        // reloadGDOnMenuChanged; the others wait for the next caller, such as showOnline.
        if (!Prefs.getInstance().isExamine()) {
            BugTagsLog.d(TAG, "showGuideDialog ..,is not examined,no need show guideDialog.");
            return;
        }
        if (menuState == MenuStatus.MENU_STATUS_OPEN) {
            reloadGDOnMenuChanged = true;
            return;
        }
        if (mBtnOnline.getHeight() == 0) {
            return;
        }

        if (isFinishing()) {
            return;
        }

        // Building a new dialog instead of reusing the old one keeps a single dialog and picks up
        // the current online text.
        if (mGuideDialog != null) {
            mGuideDialog.dismiss();
            mGuideDialog = null;
        }
        mGuideDialog = new GuideDialog(this);
        int[] location = new int[2];
        // Screen coordinates of the button; location[1] is its top edge measured from the top of
        // the screen, status bar included.
        mBtnOnline.getLocationOnScreen(location);

        Rect outRect = new Rect();
        // The top of the visible display frame is taken as the status bar height, so screen
        // coordinates can be shifted into the dialog's space.
        getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        int statusBarHeight = outRect.top;
        View mainView = findViewById(R.id.id_menu);
        // Status bar plus main view height gives the main view's bottom edge in screen
        // coordinates.
        int totalHeight = statusBarHeight + mainView.getHeight();
        BugTagsLog.d(TAG, "mainView.getHeight() == " + mainView.getHeight() + ", top == " + statusBarHeight);
        BugTagsLog.d(TAG, "totalHeight == " + totalHeight);
        mGuideDialog.setTopHeight(statusBarHeight);
        mGuideDialog.setUnLinePadding(new int[]{0, 0, 0, 20});
        mGuideDialog.setUnLineStrokeWidth(5);
        int extended = getResources().getDimensionPixelOffset(R.dimen.bottom_button_height);
        mGuideDialog.setPillarHeight(extended);
        // The highlight spans the full width and reaches 20 px beyond the button above and below,
        // in coordinates without the status bar. Example: status bar 50, button top 1500, height
        // 100 gives top 1500-70=1430 and bottom 1500+100-30=1570, which is the button's 1450–1550
        // band widened by 20 on each side.
        mGuideDialog.setRectLocation(0, location[1] - (statusBarHeight + 20), DisplayUtil.getScreenWidth(this),
                location[1] + mBtnOnline.getHeight() - (statusBarHeight - 20));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // totalHeight minus location[1] is the distance from the button's top to the main view's
        // bottom, so the hint sits 20 px above the button. Example: status bar 50, main view 1800
        // (total 1850) and button top 1500 give a bottom margin of 370.
        params.setMargins(0, 0, 0, totalHeight - location[1] + 20);
        // Hint text and guide key follow the stored online flag, so the online and offline hints
        // are tracked under separate keys.
        if (Prefs.getInstance().isOnline()) {
            mGuideDialog.addAboveView("Go offline when you", "take a rest.", true, params);
            mGuideDialog.setGuideKey("KEY_GUIDE_GOOFFLINE");
        } else {
            mGuideDialog.addAboveView("Go online to pick up calls", "from students.", true, params);
            mGuideDialog.setGuideKey("KEY_GUIDE_GOONLINE");
        }
        mGuideDialog.showDialog();
    }

    // 点击TopTitleBar左边按钮
    @OnClick(R.id.btnLeft)
    public void onClickLeftBtn(View view) {
        // Toggling fires the status listener, which then enables or disables the rows.
        if (mMenu != null) {
            mMenu.toggle();
        }
    }

    // 点击TopTitleBar右边Notification
    @OnClick(R.id.ryt_notification)
    public void onClickNotification(View view) {
        FunChatTeacherApplication.getInstance().umengEvent("4"); // umeng统计
        startActivity(new Intent(this, MessageGroupActivity.class));
    }

    /**
     * 点击 Go online 按钮，根据当前状态上线或下线
     */
    @OnClick(R.id.btn_online)
    public void onClickGoOnlineBtn(View view) {
        BugTagsLog.d(TAG, "onClickGoOnlineBtn");
        // Abandons the pending online-status check before the tap is acted on.
        if (mCheckOnlineTask != null) {
            mCheckOnlineTask.cancel();
            mCheckOnlineTask = null;
            BugTagsLog.d(TAG, "onClickGoOnlineBtn,cancel last mCheckOnlineTask..");
        }
        // The selected state of the button means online (see showOnline). Clearing
        // isOnlineBtnClicked before going offline stops a late Cyvabex login success from
        // requesting online again.
        if (mBtnOnline.isSelected()) {
            isOnlineBtnClicked = false;
            BugTagsLog.d(TAG, "onClickGoOnlineBtn,isOnlineBtnClicked:" + isOnlineBtnClicked);
            gotoOffLine();
        } else {
            BugTagsLog.d(TAG, "onClickGoOnlineBtn,isOnlineBtnClicked:" + isOnlineBtnClicked);
            gotoOnLine();
        }
    }

    /**
     * 手动OnLine
     */
    public void gotoOnLine() {
        // Covers only the first half of going online. When there is network and at least one tag,
        // it shows the wait dialog and starts a Cyvabex login. The server request follows in
        // onLoginCyvabexSuccess, and the wait dialog closes on the set-online result or in
        // onLoginCyvabexFail.
        BugTagsLog.d(TAG, "gotoOnLine...");
        // umeng统计
        FunChatTeacherApplication.getInstance().umengEvent("1");

        // Without network, the stored online flag and the button are left unchanged.
        if (!SystemUtils.isNetworkAvailable(this)) {
            ToastUtils.show(this, R.string.network_not_ok);
            dismissWaitDialog();
            return;
        }

        // 如果用户无标签，先去设置标签
        if (Prefs.getInstance().getTags().isEmpty()) {
            // On this path no flag is set, so after choosing tags the user has to tap go online
            // again.
            startActivity(new Intent(this, TagActivity.class));
            return;
        }

        showWaitDialog();
        // The flag must be set before login: onLoginCyvabexSuccess sends the set-online request
        // only while it is true. The login result is only logged here; success or failure arrives
        // through the listener callbacks.
        isOnlineBtnClicked = true;
        boolean isLoginCyvabex = CyvabexLoginControl.getInstance()
                .login(CyvabexDataHelper.getQlCyvabexAccount(Prefs.getInstance().getLoginUID(),
                        Prefs.getInstance().getUCID()));
        BugTagsLog.d(TAG, "gotoOnLine,login cyvabex:" + isLoginCyvabex);
    }

    /**
     * 手动Offline
     */
    public void gotoOffLine() {
        // Unlike going online, offline is written to Prefs before the server answers. Without
        // network, only the local state and the button change and no request is sent. Otherwise
        // the button changes only after SetOffLineTask succeeds.
        BugTagsLog.d(TAG, "gotoOffLine...");
        // umeng统计
        FunChatTeacherApplication.getInstance().umengEvent("2");
        if (!SystemUtils.isNetworkAvailable(this)) {
            BugTagsLog.d(TAG, "gotoOffLine setOnline:false");
            Prefs.getInstance().setOnline(false);
            showOnline(false);
            return;
        }
        BugTagsLog.d(TAG, "gotoOffLine setOnline:false");
        Prefs.getInstance().setOnline(false);
        requestSetOfflineTask();
    }

    @OnClick(R.id.ryt_settings)
    public void onClickSettings(View view) {
        // Opened for a result so that onActivityResult can finish this screen when it comes back
        // with RESULT_OK.
        startActivityForResult(new Intent(this, SettingActivity.class), REQUEST_TO_SETTINGACTIVITY);
    }

    /**
     * 重新申请
     */
    @OnClick(R.id.btn_reapply)
    public void onClickReapply(View view) {
        // Reopens video recording with the same true flag as checkResult, but without a request
        // code.
        startActivity(ProfileVideoActivity.createIntent(this, true));
    }

    /**
     * 邀请导师
     */
    @OnClick(R.id.refer_now)
    public void onClickReferNowBtn(View view) {
        startActivity(WebViewActivity.createIntent(this, Prefs.getInstance().getInviteUrl(), R.string.invite_a_tutor, true));
    }

    /**
     * Tapping the content area closes an open menu; with the menu closed the tap does nothing.
     */
    @OnClick(R.id.rl_right)
    public void onClickHomeRight(View view) {
        BugTagsLog.d(TAG, "onTouchHomeRight");
        if (mMenu != null && mMenu.getIsOpen()) {
            mMenu.closeMenu();
        }
    }

    /**
     * Each menu row handler follows one pattern: press colour on DOWN, cleared on UP or CANCEL,
     * and the action only on UP, so a cancelled gesture opens nothing. Returning true takes every
     * event, so the row receives the rest of the gesture. This row only toggles the menu.
     */
    @OnTouch(R.id.ryt_home)
    public boolean onTouchHomeRyt(View view, MotionEvent event) {
        BugTagsLog.d(TAG, "onTouchHomeRyt");
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            view.setBackgroundResource(R.color.main_menu_press_bg);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            view.setBackgroundResource(R.color.transparent);

            if (event.getAction() == MotionEvent.ACTION_UP && mMenu != null) {
                mMenu.toggle();
            }
        }
        return true;
    }

    @OnTouch(R.id.ryt_appointment)
    public boolean onTouchAppointmentRyt(View view, MotionEvent event) {
        BugTagsLog.d(TAG, "onTouchAppointmentRyt");
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            view.setBackgroundResource(R.color.main_menu_press_bg);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            view.setBackgroundResource(R.color.transparent);

            if (event.getAction() == MotionEvent.ACTION_UP) {
                startActivity(AppointmentActivity.createIntent(this, Prefs.getInstance().isExamine()));
            }
        }
        return true;
    }

    @OnTouch(R.id.ryt_courses)
    public boolean onTouchCoursesRyt(View view, MotionEvent event) {
        BugTagsLog.d(TAG, "onTouchCoursesRyt");
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            view.setBackgroundResource(R.color.main_menu_press_bg);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            view.setBackgroundResource(R.color.transparent);

            if (event.getAction() == MotionEvent.ACTION_UP) {
                // onActivityResult has no branch for request code 123.
                startActivityForResult(MyCourseTabActivity.createIntent(this, Prefs.getInstance().isExamine()), 123);
            }
        }
        return true;
    }

    @OnTouch(R.id.ryt_earnings)
    public boolean onTouchEarningsRyt(View view, MotionEvent event) {
        BugTagsLog.d(TAG, "onTouchEarningsRyt");
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            view.setBackgroundResource(R.color.main_menu_press_bg);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            view.setBackgroundResource(R.color.transparent);

            if (event.getAction() == MotionEvent.ACTION_UP) {
                // umeng统计
                FunChatTeacherApplication.getInstance().umengEvent("17");
                startActivity(MyEarningActivity.createIntent(this));
            }
        }
        return true;
    }

    @OnTouch(R.id.ryt_chat_history)
    public boolean onTouchChatHistoryRyt(View view, MotionEvent event) {
        BugTagsLog.d(TAG, "onTouchChatHistoryRyt");
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            view.setBackgroundResource(R.color.main_menu_press_bg);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            view.setBackgroundResource(R.color.transparent);

            if (event.getAction() == MotionEvent.ACTION_UP) {
                // umeng统计
                FunChatTeacherApplication.getInstance().umengEvent("18");
                startActivity(new Intent(this, ChatHistoryActivity.class));
            }
        }

        return true;
    }

    @OnTouch(R.id.ryt_my_reviews)
    public boolean onTouchMyReviewsRyt(View view, MotionEvent event) {
        BugTagsLog.d(TAG, "onTouchMyReviewsRyt");
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            view.setBackgroundResource(R.color.main_menu_press_bg);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            view.setBackgroundResource(R.color.transparent);

            if (event.getAction() == MotionEvent.ACTION_UP) {
                // umeng统计
                FunChatTeacherApplication.getInstance().umengEvent("18");
                startActivity(new Intent(this, ReviewActivity.class));
            }
        }

        return true;
    }

    @OnTouch(R.id.ryt_user_info)
    public boolean onTouchMyProfileRyt(View view, MotionEvent event) {
        BugTagsLog.d(TAG, "onTouchMyProfileRyt");
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            view.setBackgroundResource(R.color.main_menu_press_bg);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            view.setBackgroundResource(R.color.transparent);

            if (event.getAction() == MotionEvent.ACTION_UP) {
                // umeng统计
                FunChatTeacherApplication.getInstance().umengEvent("20");
                gotoMyProfileActivity();
            }
        }

        return true;
    }

    /**
     * Opens the own profile by passing the logged-in uid as the userId extra; both the profile row
     * and the completion prompt use it.
     */
    private void gotoMyProfileActivity() {
        Intent mIntent = new Intent(mActivity, MyProfileActivity.class);
        mIntent.putExtra("userId", Prefs.getInstance().getLoginUID());
        startActivity(mIntent);
    }

    @OnTouch(R.id.ryt_invite_a_tutor)
    public boolean onTouchInviteTutorRyt(View view, MotionEvent event) {
        BugTagsLog.d(TAG, "onTouchInviteTutorRyt");
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            view.setBackgroundResource(R.color.main_menu_press_bg);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            view.setBackgroundResource(R.color.transparent);

            if (event.getAction() == MotionEvent.ACTION_UP) {
                FunChatTeacherApplication.getInstance().umengEvent("21");
                startActivity(new Intent(this, com.elberel.teacher.funchat.Profile.InviteTeacherActivity.class));
            }
        }

        return true;
    }

    /**
     * Bound to the More row; its request code makes onActivityResult finish this screen on
     * RESULT_OK.
     */
    @OnTouch(R.id.ryt_more)
    public boolean onTouchSettingsRyt(View view, MotionEvent event) {
        BugTagsLog.d(TAG, "onTouchMoreRyt");
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            view.setBackgroundResource(R.color.main_menu_press_bg);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            view.setBackgroundResource(R.color.transparent);

            if (event.getAction() == MotionEvent.ACTION_UP) {
                startActivityForResult(new Intent(this, MoreActivity.class), REQUEST_TO_MOREACTIVITY);
            }
        }
        return true;
    }

    @OnTouch(R.id.rankings)
    public boolean onTouchHelpRyt(View view, MotionEvent event) {
        BugTagsLog.d(TAG, "onTouchHelpRyt");
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            view.setBackgroundResource(R.color.main_menu_press_bg);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            view.setBackgroundResource(R.color.transparent);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                startActivity(new Intent(this, RankingsActivity.class));
            }
        }

        return true;
    }

    /**
     * Works out the badge again from the database and Prefs on each resume; this is the only place
     * that hides it. Any unread message group, an unread notice or an unread appointment count
     * above zero shows it.
     */
    @Override
    protected void onResume() {
        BugTagsLog.d(TAG, "onResume,isOnline:" + Prefs.getInstance().isOnline());
        // 未读消息数量
        int unReadGroupCount = DataBaseHelperManager.getInstance().getUserMsgGroupDbHelper()
                .getAllUnreadUserMsgCount(Prefs.getInstance().getLoginUID());
        if (unReadGroupCount > 0 || Prefs.getInstance().haveUnReadNotify()
                || Prefs.getInstance().getUnReadAppointmentCount() > 0) {
            tvNotifyI.setVisibility(View.VISIBLE);
        } else {
            tvNotifyI.setVisibility(View.INVISIBLE);
        }

        // A floating call window that is showing gets dismissed when this screen comes to the
        // front.
        if (FloatWindowService.sIsShow) {
            FloatWindowService.dismiss(this, true);
        }
        // 2: justalk已登录
        if (MtcCli.Mtc_CliGetState() == 2) {
            // The client is refreshed only when it is in state 2.
            MtcCli.Mtc_CliRefresh();
        }
        super.onResume();

    }

    /**
     * Back closes an open menu first. Otherwise it goes to the home screen instead of finishing,
     * so this activity and its registrations stay alive.
     */
    @Override
    public void onBackPressed() {
        if (mMenu.getIsOpen()) {
            mMenu.closeMenu();
        } else {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is acted on. A return from Settings or More stops push if it is still
        // running, and a return from Settings also opens the login screen; both then finish, which
        // runs the cleanup in finish. A return from the completion page opens video recording.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_TO_SETTINGACTIVITY || requestCode == REQUEST_TO_MOREACTIVITY) {
                // 在设置或“更多”页面点击logout返回此; More opens the login screen itself
                if (!JPushInterface.isPushStopped(this)) {
                    JPushInterface.stopPush(this);
                }
                if (requestCode == REQUEST_TO_SETTINGACTIVITY) {
                    startActivity(LoginActivity.createIntent(this));
                }
                finish();
            } else if (requestCode == REQUEST_TO_PROFILECOMPLETEACTIVITY) {
                startActivityForResult(ProfileVideoActivity.createIntent(this, true), REQUEST_TO_PROFILEVIDEOACTIVITY);
            }
        }
    }

    /**
     * Dispatches on the action string. A null intent is ignored, but every registered intent is
     * expected to carry an action, since the first comparison calls equals on it.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        BugTagsLog.d(TAG, "onReceive ..in ..");
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action.equals("com.elberel.teacher.funchat.APPLICATION_DIALOG")) {
            if (null != mGuideDialog && mGuideDialog.isShowing()) {
                mGuideDialog.dismiss();
            }

            if (null != mWaittingDialog && mWaittingDialog.isShowing()) {
                mWaittingDialog.dismiss();
            }
        } else if (action.equals("com.elberel.teacher.funchat.PROFILE_CHANGED")) {
            showMainUi();
        } else if (action.equals("com.elberel.teacher.funchat.PROFILE_AVATAR_CHANGED")) {
            CustomImageLoader.getInstance().loadImage(mIvAvtor, Prefs.getInstance().getAvatar());
        } else if (action.equals("com.elberel.teacher.funchat.PROFILE_NICKNAME_CHANGED")) {
            mTvNickName.setText(Prefs.getInstance().getNickname());
        } else if (action.equals("com.elberel.teacher.funchat.PROFILE_STAR_CHANGED")) {
            mTvStar.setText(Prefs.getInstance().getStar() + "");
        } else if (action.equals("com.elberel.teacher.funchat.PROFILE_TIME_CHANGED")) {
            // teaching_time
            mTvTotalTime.setText(getString(R.string.total_ours) + " "
                    + TimeUtil.getShowHourMinuteEnglish(Prefs.getInstance().getTotaltime(), true));
        } else if (action.equals("com.elberel.teacher.funchat.NOTIFY_RECEIVED")) {
            if (tvNotifyI.getVisibility() == View.INVISIBLE) {
                tvNotifyI.setVisibility(View.VISIBLE);
            }
        } else if (action.equals("com.elberel.teacher.funchat.STATE_CHECK")) {
            // A showing wait dialog means a set-online or set-offline request is in flight and its
            // result will update the button, so STATE_CHECK is skipped. STATE_OFFLINE below always
            // checks.
            if (mWaittingDialog != null && mWaittingDialog.isShowing()) {
                BugTagsLog.d(TAG, "onReceive BROAD_STATE_CHECK...no need check.");
                return;
            }
            checkOnlineState();
        } else if (action.equals("com.elberel.teacher.funchat.STATE_OFFLINE")) {
            checkOnlineState();
        } else if (action.equals("com.elberel.teacher.funchat.COMPLETE_PROFILE")) {
            // After the profile is completed, the avatar is reloaded and the pending state is
            // shown without asking the server.
            CustomImageLoader.getInstance().loadImage(mIvAvtor, Prefs.getInstance().getAvatar());
            applying();
        } else if (action.equals("com.elberel.teacher.funchat.action.network_connected")) {
            BugTagsLog.d(TAG, "onReceive,ACTION_NETWORK_CONNECTED");
            checkOnlineState();
        } else if (action.equals("com.elberel.teacher.funchat.action.network_disconnected")) {
            BugTagsLog.d(TAG, "onReceive,ACTION_NETWORK_DISCONNECTED");
            ToastUtils.show(this, R.string.network_not_ok);
        } else if ("com.elberel.teacher.funchat.action.check.online".equals(action)) {
            checkOnlineState();
        } else if ("com.elberel.teacher.funchat.APPOINTMENT_RECEIVED".equals(action)) {
            // A new appointment fetches the list again, which replaces the timer's data.
            getTodayAppointments();
        }
    }

    /**
     * Cleanup happens here as well as in onDestroy, so listeners and the receiver stop as soon as
     * the activity is told to finish. onDestroy repeats most of it with mBroadcastReceiver already
     * null.
     */
    @Override
    public void finish() {
        dismissWaitDialog();
        AutoOfflineHelper.getInstance().unRegisterTimeSecondListener(this);
        reOnlineDialogHelper.cacelReOnlineDialog();
        BroadCastReceiverUtil.unRegisterBroadcastReceiver(mActivity, mBroadcastReceiver);
        mBroadcastReceiver = null;

        CyvabexLoginControl.getInstance().unregisiterLogoutListener(this);
        CyvabexLoginControl.getInstance().unregisiterLoginListener(this);
        super.finish();
    }

    /**
     * Also releases the chat callback and the TimerManager listeners, which finish leaves
     * registered.
     */
    @Override
    protected void onDestroy() {
        AutoOfflineHelper.getInstance().unRegisterTimeSecondListener(this);
        ChatControl.getInstance().unRegisterChatMsgGroupCallback(this);
        dismissWaitDialog();
        reOnlineDialogHelper.cacelReOnlineDialog();
        BroadCastReceiverUtil.unRegisterBroadcastReceiver(mActivity, mBroadcastReceiver);
        mBroadcastReceiver = null;
        CyvabexLoginControl.getInstance().unregisiterLogoutListener(this);
        CyvabexLoginControl.getInstance().unregisiterLoginListener(this);
        mTimeManager.unRegisterOverdueListener(this);
        mTimeManager.unRegisterTimeOutListener(this);
        super.onDestroy();
    }

    //--------------------------------------和网络有关的--------------------------------------//
    class CheckListener implements ILoadingFinish {
        private boolean checkStating;

        /**
         * Matches local state to the server's record. If the server says offline, it clears the PC
         * flag, shows offline, shows the re-online dialog when a reason is given and
         * last_online_type is 1, and logs into Cyvabex again. If the server says online with type
         * 1, it shows online when the client is in state 2, and otherwise logs in again with
         * isOnlineBtnClicked set. Type 2 marks the account online on PC and shows offline; other
         * types leave the button alone.
         */
        @Override
        public void onLoadingSuccess(String msg, Object object) {
            BugTagsLog.d(TAG, "CheckListener,onLoadingSuccess");
            // A null or foreign payload changes nothing, and the log upload service is not started
            // either.
            if (object == null) {
                BugTagsLog.d(TAG, "CheckListener,onLoadingSuccess,data error.");
                checkStating = false;
                return;
            }
            if (!(object instanceof Tconline)) {
                checkStating = false;
                return;
            }
            Tconline tconline = (Tconline) object;

            BugTagsLog.d(TAG, "CheckListener,onLoadingSuccess,tconline:" + tconline);
            // 服务器显示离线时，更新界面并重新登录justalk
            if (tconline.is_online == State.OFF_LINE.getState()) {
                Prefs.getInstance().setOnlinePc(false);
                showOnline(false);
                if (!TextUtils.isEmpty(tconline.reason)) {
                    if (tconline.last_online_type == 1) {
                        BugTagsLog.d(TAG, "CheckListener,onLoadingSuccess,showReOnlineDialog..");
                        reOnlineDialogHelper.showReOnlineDialog(tconline.reason);
                    }
                }
                // The login runs without isOnlineBtnClicked, so onLoginCyvabexSuccess only clears
                // the PC notice and the account stays offline.
                CyvabexLoginControl.getInstance()
                        .login(CyvabexDataHelper.getQlCyvabexAccount(Prefs.getInstance().getLoginUID(),
                                Prefs.getInstance().getUCID()));
            } else {
                if (tconline.last_online_type == 1) {
                    BugTagsLog.d(TAG, "CheckListener,onLoadingSuccess,Prefs.getInstance().isOnline():"
                            + Prefs.getInstance().isOnline());
                    Prefs.getInstance().setOnlinePc(false);
                    mOnlinePcNoticeLay.setVisibility(View.GONE);
                    if (MtcCli.Mtc_CliGetState() == 2) {
                        BugTagsLog.d(TAG,
                                "CheckListener,onLoadingSuccess,cyvabex is already login ed,just show online");
                        showOnline(true);
                    } else {
                        BugTagsLog.d(TAG, "CheckListener,onLoadingSuccess,cyvabex is not login,begin relogin..");
                        // 避免残留之前的提示信息
                        mOnlinePcNoticeLay.setVisibility(View.GONE);
                        // The flag is set before logging in again so that onLoginCyvabexSuccess
                        // sends the set-online request and the server and button end up online.
                        isOnlineBtnClicked = true;
                        CyvabexLoginControl.getInstance()
                                .login(CyvabexDataHelper.getQlCyvabexAccount(Prefs.getInstance().getLoginUID(),
                                        Prefs.getInstance().getUCID()));
                    }
                } else if (tconline.last_online_type == 2) {
                    BugTagsLog.d(TAG, "CheckListener,onLoadingSuccess,now online in pc..");
                    // Online elsewhere: Prefs marks the account as on PC, so showOnline reveals
                    // the notice while the button shows offline.
                    Prefs.getInstance().setOnlinePc(true);
                    showOnline(false);
                }
            }

            checkStating = false;
            // need_log 2 asks for a Cyvabex log upload, which only goes ahead when the client is
            // in state 2 and the log folder exists.
            if (tconline.need_log == 2) {
                uploadCyvabexLog("服务器要求上传");
            }

            // The log upload service is started, with false as its flag, after every parsed result
            // and after a failed check.
            startService(UploadLogService.createIntent(mActivity, false));
        }

        @Override
        public void onLoadingFail(String msg, CError err) {
            checkStating = false;
            BugTagsLog.d(TAG, "CheckListener,onLoadingFail,error:" + err);
            // A failed check shows offline, which also writes offline to Prefs.
            showOnline(false);

            startService(UploadLogService.createIntent(mActivity, false));
        }
    }

    /**
     * Server half of going online, reached from onLoginCyvabexSuccess. Both outcomes clear
     * isOnlineBtnClicked, so later Cyvabex logins do not send the request again. Success closes
     * the wait dialog and shows online; failure reports the error and shows offline, which also
     * resets Prefs.
     */
    private void requestSetOnlineTask() {
        BugTagsLog.d(TAG, "requestSetOnlineTask...");
        if (mSetOnlineTask != null) {
            mSetOnlineTask.cancel();
            BugTagsLog.d(TAG, "requestSetOnlineTask,cancel mSetOnlineTask");
        }

        mSetOnlineTask = new SetOnlineTask(new ILoadingFinish() {
            @Override
            public void onLoadingSuccess(String msg, Object object) {
                BugTagsLog.d(TAG, "requestSetOnlineTask,success");
                dismissWaitDialog();
                showOnline(true);
                isOnlineBtnClicked = false;
                BugTagsLog.d(TAG, "requestSetOnlineTask,success,isOnlineBtnClicked:" + isOnlineBtnClicked);
            }

            @Override
            public void onLoadingFail(String errorMsg, CError error) {
                BugTagsLog.d(TAG, "requestSetOnlineTask,fail:" + error);
                requestOnLineFailed(error);
                showOnline(false);
                isOnlineBtnClicked = false;
                BugTagsLog.d(TAG, "requestSetOnlineTask,fail,isOnlineBtnClicked:" + isOnlineBtnClicked);
            }
        }, null);

        mSetOnlineTask.request(false);
    }

    /**
     * The wait dialog is shown after the task is built and before the request. On failure it is
     * closed but the button keeps its current state, and error 21900 runs the update check with
     * the server's text instead of a toast.
     */
    private void requestSetOfflineTask() {
        if (mSetOffLineTask != null) {
            mSetOffLineTask.cancel();
        }

        mSetOffLineTask = new SetOffLineTask(new ILoadingFinish() {
            @Override
            public void onLoadingSuccess(String msg, Object object) {
                dismissWaitDialog();
                showOnline(false);
            }

            @Override
            public void onLoadingFail(String errorMsg, CError error) {
                BugTagsLog.d(TAG, "requestSetOfflineTask onLoadingFail,error" + error);
                dismissWaitDialog();
                // 21900: 需要更新版本
                if (error.getmErrorCode() == 21900) {
                    checkAppVersion(error.getmErrorDes());
                } else {
                    ToastUtils.show(FunChatTeacherApplication.getInstance(), error.getmErrorDes());
                }
            }
        }, null);
        showWaitDialog();
        mSetOffLineTask.request(false);
    }

    /**
     * A null error gives a generic toast, 21900 runs the update check with the server's text,
     * incomplete information opens the completion prompt, and any other error shows the server's
     * description.
     */
    private void requestOnLineFailed(CError error) {
        BugTagsLog.d(TAG, "requestOnLineFailed");
        dismissWaitDialog();
        if (error == null) {
            ToastUtils.show(this, R.string.fail_to_go_online);
            return;
        }
        // 21900: 需要更新版本；21901: 需要完善资料
        if (error.getmErrorCode() == 21900) {
            checkAppVersion(error.getmErrorDes());
        } else if (error.getmErrorCode() == CError.ERROR_CODE_INFO_NO_COMPLETE) {
            showCompleteDialog();
        } else {
            ToastUtils.show(this, error.getmErrorDes());
        }
    }

    /**
     * Skipped when Prefs reports another login or the activity is finishing. An existing dialog is
     * reused, and it cannot be cancelled by touch or back, so only a request callback or
     * dismissWaitDialog closes it.
     */
    private void showWaitDialog() {
        if (Prefs.getInstance().isOtherLogin()) {
            return;
        }

        if (isFinishing()) {
            return;
        }

        if (mWaittingDialog == null) {
            mWaittingDialog = new MyProgressDialog(this, getString(R.string.wait));
        }
        mWaittingDialog.setCanceledOnTouchOutside(false);
        mWaittingDialog.setCancelable(false);
        mWaittingDialog.show();
    }

    /**
     * Nulls the field only if the dialog was showing; a created but hidden dialog is kept for
     * reuse by showWaitDialog.
     */
    private void dismissWaitDialog() {
        if (mWaittingDialog != null && mWaittingDialog.isShowing()) {
            mWaittingDialog.dismiss();
            mWaittingDialog = null;
        }
    }

    /**
     * 校验在线状态
     */
    private void checkOnlineState() {
        // Skipped while AutoOfflineHelper is checking. Otherwise the earlier check is cancelled
        // and a new ChonlineTask with a fresh CheckListener replaces it, so only one check is
        // tracked at a time.
        BugTagsLog.d(TAG, "checkOnlineState..");
        if (AutoOfflineHelper.getInstance().isChecking()) {
            BugTagsLog.d(TAG, "checkOnlineState..AutoOffline in checking,no need check.");
            return;
        }
        if (mCheckOnlineTask != null) {
            BugTagsLog.d(TAG, "checkOnlineState..cancel last task..");
            mCheckOnlineTask.cancel();
        }
        BugTagsLog.d(TAG, "checkOnlineState..start new task..");
        mCheckOnlineTask = new ChonlineTask(new CheckListener());
        mCheckOnlineTask.request();
    }

    /**
     * Only ever shows the badge; hiding it is left to onResume.
     */
    private void showNewMsgNotify() {
        if (tvNotifyI.getVisibility() == View.INVISIBLE) {
            tvNotifyI.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTextReceive(boolean needNotify, final MessageGroupDb messageGroup, int totalUnreadNum) {
        showNewMsgNotify();
    }

    @Override
    public void onFileReceive(boolean needNotify, MessageGroupDb messageGroup, int totalUnreadNum) {
        showNewMsgNotify();
    }

    /**
     * Only a recent message state of 10 lights the badge; other call states do not.
     */
    @Override
    public void onVideoCallReceive(boolean needNotify, MessageGroupDb messageGroup, int totalUnreadNum) {
        if(messageGroup.getRecentMsgState() == 10){
            showNewMsgNotify();
        }

    }

    /**
     * Edit-text events do not change the badge.
     */
    @Override
    public void onEditTextReceive(boolean needNotify, MessageGroupDb messageGroup, int totalUnreadNum) {

    }

    @Override
    public void onInfoReceive(boolean needNotify, MessageGroupDb messageGroup, int totalUnreadNum) {
        showNewMsgNotify();
    }

    @Override
    public void onLoginCyvabexSuccess() {
        BugTagsLog.d(TAG, "onLoginCyvabexSuccess,isOnlineBtnClicked:" + isOnlineBtnClicked);
        Prefs.getInstance().setOnlinePc(false);
        mOnlinePcNoticeLay.setVisibility(View.GONE);
        // The PC notice is cleared on every Cyvabex login. The server is asked to set online only
        // when the login came from a go-online action.
        if (isOnlineBtnClicked) {
            // Prefs is set online before the server confirms; on failure requestSetOnlineTask
            // calls showOnline(false), which sets it back.
            Prefs.getInstance().setOnline(true);
            requestSetOnlineTask();
        }
    }

    /**
     * Always stores offline and closes the wait dialog. Only an attempt the user started also
     * resets the button and shows the failure toast, so background logins from CheckListener fail
     * without a message.
     */
    @Override
    public void onLoginCyvabexFail(int code) {
        BugTagsLog.d(TAG, "onLoginCyvabexFail,isOnlineBtnClicked:" + isOnlineBtnClicked);
        dismissWaitDialog();
        BugTagsLog.d(TAG, "onLoginCyvabexFail setOnline:false");
        Prefs.getInstance().setOnline(false);
        if (isOnlineBtnClicked) {
            isOnlineBtnClicked = false;
            BugTagsLog.d(TAG, "onLoginCyvabexFail,isOnlineBtnClicked:" + isOnlineBtnClicked);
            showOnline(false);
            ToastUtils.show(this, R.string.fail_to_go_online);
        }
    }

    /**
     * For every logout type the button is set offline and the server is asked for its record. Both
     * steps are posted on the button, so they run on the UI thread after the current work.
     */
    @Override
    public void onLogoutCyvabexEnd(LogoutType loginType) {
        BugTagsLog.d(TAG, "onLogoutCyvabexEnd,type:" + loginType);
        dismissWaitDialog();
        LogoutType forcedType = LogoutType.FORCED_LOGOUT;
        mBtnOnline.post(new Runnable() {
            @Override
            public void run() {
                showOnline(false);
                checkOnlineState();
            }
        });
    }

    /**
     * Auto-offline callback; ignored when the account is already offline. The dialog and button
     * update are posted to the UI thread, and no server request is sent here.
     */
    @Override
    public void onOffline() {
        BugTagsLog.d(TAG, "onOffline..");
        if (!Prefs.getInstance().isOnline()) {
            return;
        }
        mBtnOnline.post(new Runnable() {
            @Override
            public void run() {
                reOnlineDialogHelper.showReOnlineDialog(getString(R.string.main_auto_offline));
                showOnline(false);
            }
        });
    }

    /**
     * 显示在线Bar
     */
    public void showOnline(boolean _isOnline) {
        // Only place that writes the button's online look and Prefs' online flag together, and it
        // does nothing for an unapproved account. Text and colour change only when the selected
        // state actually flips. The PC notice follows Prefs, and the guide is refreshed on every
        // call.
        BugTagsLog.d(TAG, "showOnline...isOnline:" + _isOnline);
        if (!Prefs.getInstance().isExamine()) {
            BugTagsLog.d(TAG, "showOnline,is not examined,no need handle.");
            return;
        }
        BugTagsLog.d(TAG, "showOnline,setOnline:" + _isOnline);
        Prefs.getInstance().setOnline(_isOnline);
        if (_isOnline) {
            // Selected means online, so the button then offers to go offline.
            if (!mBtnOnline.isSelected()) {
                mBtnOnline.setText(R.string.offline);
                mBtnOnline.setTextColor(getResources().getColor(R.color.common_btn_bg));
                mBtnOnline.setSelected(true);
            }
        } else {
            if (mBtnOnline.isSelected()) {
                mBtnOnline.setText(R.string.goto_online);
                mBtnOnline.setTextColor(getResources().getColor(R.color.white));
                mBtnOnline.setSelected(false);
            }
        }

        if (Prefs.getInstance().isOnlinePc()) {
            mOnlinePcNoticeLay.setVisibility(View.VISIBLE);
        } else {
            mOnlinePcNoticeLay.setVisibility(View.GONE);
        }

        showGuideDialog();
    }

    /**
     * 上传Justalk Log
     */
    private void uploadCyvabexLog(String memo) {
        // Uploads require Cyvabex to be logged in.
        if (MtcCli.Mtc_CliGetState() != 2) {
            BugTagsLog.d(TAG, "uploadCyvabexLog,not logined..");
            return;
        }

        // Logs live in mtc/log under the external cache folder, or under the internal cache when
        // no external cache exists; without that folder nothing is uploaded.
        File cacheDir = getExternalCacheDir();
        String mBaseDir = (cacheDir != null) ? cacheDir.getAbsolutePath() : getCacheDir().getAbsolutePath();
        String mSimplePath = "/mtc/log/";
        String path = mBaseDir + mSimplePath;
        File file = new File(path);
        if (!file.exists()) {
            return;
        }

        // Archive name is package_versionCode_date_a.tgz. hh is a 12-hour field with no AM/PM, so
        // 02:05 and 14:05 both format as 0205.
        String strDate = (new SimpleDateFormat("yyyyMMdd_hhmm", Locale.US)).format(new Date());
        String string_version = null;
        PackageInfo packageInfo;
        PackageManager packageManager = getPackageManager();
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            string_version = Integer.toString(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Missing package info leaves the version empty, which gives two underscores in a row in
        // the name.
        if (string_version == null) {
            string_version = "";
        }
        StringBuilder uploadName = new StringBuilder();
        uploadName.append(getPackageName());
        uploadName.append("_");
        uploadName.append(string_version);
        uploadName.append("_");
        uploadName.append(strDate);
        uploadName.append("_a");
        uploadName.append(".tgz");
        // The JSON holds the archive name, device id, memo and a single-entry path array; a JSON
        // error drops the upload.
        JSONObject param = new JSONObject();
        try {
            param.put("ArchiveName", uploadName.toString());
            param.put("DeviceId", MtcCli.Mtc_CliGetDevId());
            param.put("Memo", memo);
            JSONArray pathArray = new JSONArray();
            pathArray.put(path);
            param.put("Paths", pathArray);
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }

        MtcAcv.Mtc_AcvCommitJ(0, param.toString());
    }

    /**
     * Overdue appointments get no handling on this screen.
     */
    @Override
    public void onOverdue(Appointment appointment) {

    }

    private void alertDailog() {  // 无用

    }

    /**
     * Runs on the UI thread. ALERT_DIALOG warns once per appointment id, tracked in mCurOrderId.
     * If the current call peer is the appointment's uid, nothing is shown; otherwise a toast
     * appears only when this app is on top and a call with another peer is active (mPeerId above
     * 0). ON_TIME hands the appointment to endCall.
     */
    @Override
    public void onTimeout(final Appointment appointment,final TimerManager.TimeoutType timeoutType) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (timeoutType){
                    case ALERT_DIALOG:
                        if(mCurOrderId == appointment.id){
                        }else {
                            AppLog.d(TAG, "mCurOrderId:"+mCurOrderId+"，appointment.id："+appointment.id);
                            // The id is recorded before the peer check, so an alert skipped
                            // because the call already matches is not tried again for that id.
                            mCurOrderId = appointment.id;
                            if (CallControl.getInstance().mPeerId == appointment.uid) {
                                return;
                            } else {
                                if (SystemUtils.isTopApp("com.elberel.teacher.funchat", mActivity) && CallControl.getInstance().mPeerId > 0) {
                                    ToastUtils.show(FunChatTeacherApplication.getInstance(), R.string.alert_next_appointment, 1);
                                }
                            }
                        }
                        break;
                    case ON_TIME:
                        AppLog.d(TAG, "ON_TIME:" + appointment.id);
                        endCall(appointment);
                        break;
                }
            }
        });
    }

    /**
     * Id of the appointment last alerted; it starts at 0.
     */
    private int mCurOrderId = 0;

    /**
     * Does nothing when the current call peer is the appointment's uid, so only a call with a
     * different peer is ended. With an active CallActivity callback, onEnd(null) ends the call.
     * With no callback, a showing float window is closed and all video capture and audio input and
     * output stop. A callback of any other type leaves the call running.
     */
    public void endCall(Appointment appointment) {
        AppLog.d(TAG, "peerId:"+CallControl.getInstance().mPeerId+", uid:"+appointment.uid);
        if (CallControl.getInstance().mPeerId == appointment.uid) {
            return;
        } else {
            MtcCallDelegate.Callback callback = MtcCallDelegate.getActiveCallback();
            if (callback != null) {
                if (callback instanceof CallActivity) {
                    ((CallActivity) callback).onEnd(null);
                }
            }else {
                if (FloatWindowService.sIsShow) {
                    FloatWindowService.dismiss(mActivity, true);
                    FloatWindowService.destroy(mActivity);
                    ZmfVideo.captureStopAll();
                    ZmfAudio.inputStopAll();
                    ZmfAudio.outputStopAll();
                }
            }
        }

    }

}
