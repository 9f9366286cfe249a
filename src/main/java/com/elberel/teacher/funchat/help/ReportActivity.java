/*
 * Lets a teacher report a student by writing a comment, attaching up to two photos and naming the
 * student through a chat record. That record comes from the starting intent, from two chained
 * network tasks keyed by a call id, or from ChooseAStudentActivity. On submit, photos are uploaded
 * one at a time: upLoadPhotosToQiNiu fetches a token, onGetQiniuToken starts the first upload, and
 * mCallBack chains the rest before ReportStudentTask is sent with the collected keys. The photo
 * index, current URI, token and key list are shared across these callbacks, and network results
 * return through onLoadingSuccess and onLoadingFail, keyed by task tag.
 */
package com.elberel.teacher.funchat.help;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvonor.publicutils.StringUtils;
import com.welvonor.publicutils.ToastUtils;
import com.welvonor.publicutils.log.AppLog;
import com.welvonor.publicutils.uitls.TimeUtil;
import com.elberel.teacher.funchat.AppContants;
import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseActivity;
import com.elberel.teacher.funchat.dao.IGetQiniuTokenListener;
import com.elberel.teacher.funchat.image.loader.CustomImageLoader;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.CallIdInfo;
import com.elberel.teacher.funchat.net.entity.ChatHistoryItem;
import com.elberel.teacher.funchat.net.entity.QiuniuToken;
import com.elberel.teacher.funchat.net.task.GetChatHistoryItemByCidTask;
import com.elberel.teacher.funchat.net.task.GetMyCallIdTask;
import com.elberel.teacher.funchat.net.task.ReportStudentTask;
import com.elberel.teacher.funchat.utils.BtnEnableUtil;
import com.elberel.teacher.funchat.utils.ByteLimitFilter;
import com.elberel.teacher.funchat.utils.QiniuUploadUtils;
import com.elberel.teacher.funchat.utils.actionbar.ActionBarViewHelper;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.qiniu.rs.CallBack;
import com.qiniu.rs.CallRet;
import com.qiniu.rs.UploadCallRet;
import com.obnolia.imagepicker.ImagePickerActivity;
import com.obnolia.imageviewer.ImageViewerActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * 
 * 描述:举报界面
 */
@ContentView(R.layout.activity_report)
public class ReportActivity extends BaseActivity implements ActionBarViewHelper.OnActionBarButtonClick, ILoadingFinish, IGetQiniuTokenListener
{
    private static final String TAG = "ReportActivity";
    
    /**
     * Request codes that onActivityResult switches on to tell a student pick from an album pick.
     */
    private static final int REQUEST_CODE_CHOOSE_STUDENT = 0;
    private static final int REQUEST_CODE_SELECT_FROM_ALBUM = 1;
    
    /**
     * Limit counted in GBK bytes, not characters, by both the input filter and the remaining
     * counter; ASCII takes one byte and a Chinese character two, so 200 Chinese characters fill
     * it.
     */
    private static final int CONTENT_MAX_LENGTH = 400;
    
    /**
     * Report type sent with ReportStudentTask; starts at 1 and is overwritten by the intent's
     * "type" extra or by the student picker result.
     */
    private int mType = 1;
    @ViewInject(R.id.report_edittext)
    private EditText mCommentEt;
    
    @ViewInject(R.id.report_gridView)
    private GridView report_gridView;
    
    @ViewInject(R.id.tv_length)
    private TextView mTvLength;
        
    @ViewInject(R.id.ll_show_student)
    private LinearLayout llShowStudent;
    
    @ViewInject(R.id.ll_choose_student)
    private LinearLayout llChooseStudent;
    
    @ViewInject(R.id.msg_bottom_divider)
    private View dividerView;
    
    @ViewInject(R.id.tv_nick_name)
    private TextView tvNickName;
    
    @ViewInject(R.id.iv_avar)
    private ImageView avarImg;
    
    @ViewInject(R.id.tv_time_info)
    private TextView tvTimeInfo;
    
    @ViewInject(R.id.tv_chat_time)
    private TextView tvChatTime;
    
    private ReportGridAdapter mAdapter;
    
    @ViewInject(R.id.report)
    private Button btnReport;
    
    /**
     * Student record being reported; its peer id is the report target, and submitting does nothing
     * while it is null.
     */
    private ChatHistoryItem chatHistoryItem;
    
    /**
     * Local paths of picked photos; the grid adapter holds this same list, so any change here
     * needs mAdapter.update() to redraw.
     */
    private ArrayList<String> mTempPaths;
    /**
     * Keys returned by successful uploads, in upload order; cleared on upload failure and after
     * the report result.
     */
    private ArrayList<String> mPhotoKeys;
    
    /**
     * Kept so later uploads in the chain reuse the token fetched for the first one.
     */
    private QiuniuToken mQiniuToken;
    private Uri mCurUri;
    /**
     * Index of the next photo to upload, which also equals the number of uploads finished so far.
     */
    private int mDownLoadIndex;
    private boolean mIsFailure;
    /**
     * Maximum photo count, also passed to the adapter as its cell cap.
     */
    private static final int mMaxLength = 2;
    /**
     * Without extras getIntentData returns early, so the user must pick a student from the list.
     */
    public static Intent createIntent(Context context)
    {
        Intent intent = new Intent(context, ReportActivity.class);
        return intent;
    }
    
    /**
     * The second argument carries a call id; the student record is then fetched by GetMyCallIdTask
     * followed by GetChatHistoryItemByCidTask.
     */
    public static Intent createIntent(Context context,String action)
    {
        Intent intent = new Intent(context, ReportActivity.class);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.putExtra("type",1);
        intent.putExtra("call_id",action);
        return intent;
    }
    
    /**
     * Type 2 with the chat record itself, which is shown at once without any network request.
     */
    public static Intent createIntent(Context context,ChatHistoryItem item)
    {
        Intent intent = new Intent(context, ReportActivity.class);
        intent.putExtra("type",2);
        intent.putExtra("chat_item",item);
        return intent;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // getIntentData runs before setupView, so showStudent may already have run; setupView then
        // leaves the report button disabled until text is typed.
        super.onCreate(savedInstanceState);
        initActionBar();
        getIntentData();
        setupView();
    }
    
    private void getIntentData(){
        // No extras: mType stays 1 and no student is shown.
        if(getIntent().getExtras() == null) return;
        mType = getIntent().getIntExtra("type", 1);
        String call_id = getIntent().getStringExtra("call_id");
        if(call_id != null){
            // The result arrives in onLoadingSuccess under GetMyCallIdTask.TAG.
            new GetMyCallIdTask(call_id, null, this).request();
        }else{
            chatHistoryItem = (ChatHistoryItem) getIntent().getSerializableExtra("chat_item");
            if(chatHistoryItem!=null)
                showStudent(chatHistoryItem);
        }
    }
    
    private void setupView()
    {
        int length;
        try
        {
            // Initial counter from any existing text; if GBK is unavailable, the character count
            // stands in for bytes.
            length = mCommentEt.getText().toString().getBytes("GBK").length;
        }
        catch (UnsupportedEncodingException e)
        {
            length = mCommentEt.getText().toString().length();
        }
        
        mTvLength.setText("" + (CONTENT_MAX_LENGTH - length));
        
        // 按GBK编码的字节数限制输入长度
        mCommentEt.setFilters(new InputFilter[]{new ByteLimitFilter("GBK", CONTENT_MAX_LENGTH)});
        
        // Each edit recomputes the remaining bytes and whether the report button may be clicked.
        mCommentEt.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                int length;
                try
                {
                    length = s.toString().getBytes("GBK").length;
                }
                catch (UnsupportedEncodingException e)
                {
                    length = s.length();
                }
                
                mTvLength.setText("" + (CONTENT_MAX_LENGTH - length));
                
                // Enabling needs both a student and a non-zero byte count; whitespace-only text
                // enables the button, but checkInput rejects it on click.
                if(chatHistoryItem != null && length!=0){
                    BtnEnableUtil.setViewClickable(btnReport, true);
                }else{
                    BtnEnableUtil.setViewClickable(btnReport, false);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
        
        mTempPaths = new ArrayList<String>();
        mPhotoKeys = new ArrayList<String>();
        // The adapter gets the same list object, so additions and removals below are seen by the
        // grid after update().
        mAdapter = new ReportGridAdapter(this, mTempPaths, ReportActivity.mMaxLength);
        report_gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        report_gridView.setAdapter(mAdapter);
        
        mAdapter.setListener(new IReportPhotoListener()
        {
            @Override
            public void onPhotoCick(int position)
            {
                AppLog.d(TAG, "onPhotoCick:" + position);
                if (mTempPaths != null && mTempPaths.size() > 0)
                {
                    ArrayList<String> urls = new ArrayList<String>();
                    for (int i = 0; i < mTempPaths.size(); i++)
                    {
                        urls.add("file://" + mTempPaths.get(i));
                    }
                    
                    startActivity(ImageViewerActivity.createIntent(ReportActivity.this, position, urls, AppContants.APP_IMAGE_EXPORT_DIR()));
                    
                    urls.clear();
                }
            }
            
            @Override
            public void onDeleteClick(int position)
            {
                AppLog.d(TAG, "onDeleteClick:" + position);
                // The shared list shrinks, so after update() the grid shows one cell fewer or
                // brings back the add cell.
                mTempPaths.remove(position);
                mAdapter.update();
            }
            
            @Override
            public void onAddClick(int position)
            {
                AppLog.d(TAG, "onAddClick:" + position);
                // The picker is told how many more photos fit, e.g. with one photo already picked,
                // 2 - 1 = 1.
                startActivityForResult(ImagePickerActivity.createIntent(ReportActivity.this, getRemainderLength()), REQUEST_CODE_SELECT_FROM_ALBUM);
            }
        });
        
        BtnEnableUtil.setViewClickable(btnReport, false);
    }
    
    private void initActionBar()
    {
        // Action bar with the report title and a back icon; the left button finishes the activity,
        // and the right one does nothing.
        new ActionBarViewHelper(this, getSupportActionBar(), this, R.string.report_a_student, R.drawable.back_selector, 0,0,0).show();
    }
    
    private boolean checkInput(){
        // Comments that are empty or all whitespace are refused with a toast.
        if (StringUtils.isAllWhiteSpace(mCommentEt.getText().toString()))
        {
            ToastUtils.show(this, R.string.input_error_notnull);
            return false;
        }
        return true;
    }
    
    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its
     * rectangle in window coordinates; a touch exactly on an edge counts as outside because the
     * comparisons are strict.
     */
    private boolean isHideInput(View v, MotionEvent ev)
    {
        if ((v != null) && (v instanceof EditText))
        {
            int[] l =
            {0, 0};
            v.getLocationInWindow(l);
            int left = l[0];
            int top = l[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (((ev.getX() > left) && (ev.getX() < right)) && ((ev.getY() > top) && (ev.getY() < bottom)))
            {
                // 点击EditText的事件，忽略它。
                return false;
            }
            else
            {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略，这个发生在视图刚绘制完，第一个焦点不在EditView上，和用户用轨迹球选择其他的焦点
        return false;
    }
    
    @OnClick(R.id.report)
    public void onClickReport(View view){
        if(!checkInput()) return;
        // With photos, the report is deferred until every upload succeeds; without them, it is
        // sent at once with a null key list and this activity as listener.
        if(chatHistoryItem != null){
            if(!mTempPaths.isEmpty()){
                upLoadPhotosToQiNiu(mTempPaths);
            }else{
                AppLog.d(TAG, "chatHistoryItem.toString == " + chatHistoryItem.toString());
                new ReportStudentTask(ReportActivity.this,mType,mCommentEt.getText().toString(),
                        chatHistoryItem.getPeerId(),null, this).request();
            }
        }
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Only ACTION_DOWN is checked, and the event is passed on to super whether or not the
        // keyboard is hidden.
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {

            View v = getCurrentFocus();
            if (isHideInput(v, ev))
            {
                HideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }
    
    /**
     * Free photo slots, or the full maximum if the list doesn't exist yet.
     */
    private int getRemainderLength(){
        if(mTempPaths != null){
            return mMaxLength - mTempPaths.size();
        }else
            return mMaxLength;
    }
    
    // / 图片
    private void upLoadPhotosToQiNiu(ArrayList<String> paths)
    {
        // Resets chain state and fetches a token; the first upload starts in onGetQiniuToken.
        // Needs a non-empty list, since it reads paths.get(0).
        mIsFailure = false;
        mDownLoadIndex = 0;
        mCurUri = Uri.fromFile(new File(paths.get(mDownLoadIndex)));
        FunChatTeacherApplication.getInstance().getQiniuToken(this);
    }
    
    
    /**
     * One callback object is reused for every upload in the chain, so the shared index decides
     * what happens next.
     */
    private CallBack mCallBack = new CallBack()
    {
        
        @Override
        public void onStart()
        {
            // The waiting dialog opens only when the first photo starts, so the whole chain shows
            // a single dialog.
            if(mDownLoadIndex == 0){
                showWaittingDialog();
            }
        }
        
        @Override
        public void onProcess(long current, long total)
        {
            AppLog.d(TAG, "current:" + current +",total:" + total);
        }
        
        @Override
        public void onSuccess(UploadCallRet ret)
        {
            AppLog.d(TAG, "onSuccess .. in .. , 图片上传七牛成功, 名称 == " + ret.getKey());
            // With two photos: the first success sets the index to 1 and uploads the second; the
            // second success sets it to 2, which equals the size, so the report is sent with both
            // keys.
            mDownLoadIndex++;
            mPhotoKeys.add(ret.getKey());
            if(mDownLoadIndex == mTempPaths.size()){
                AppLog.d(TAG, "chatHistoryItem.toString == " + chatHistoryItem.toString());
                new ReportStudentTask(ReportActivity.this,mType,mCommentEt.getText().toString(),
                        chatHistoryItem.getPeerId(),mPhotoKeys, null).request();
            }else{
                mCurUri = Uri.fromFile(new File(mTempPaths.get(mDownLoadIndex)));
                // The next upload reuses the stored token rather than fetching a new one.
                QiniuUploadUtils.uploadPicture(mActivity, mQiniuToken, mCurUri, mCallBack);
            }
        }
        
        
        @Override
        public void onFailure(CallRet ret)
        {
            AppLog.d(TAG, "onFailure .. in .. , 图片上传失败");
            // Index and keys are reset, so the next click uploads every photo again from the
            // first.
            mDownLoadIndex = 0;
            mPhotoKeys.clear();
            mIsFailure = true;
            cancelWaittingDialog();
            ToastUtils.show(mActivity, R.string.network_not_ok);
        }
    };
    
    
    
    private void HideSoftInput(IBinder token)
    {
        // A null token, meaning there is no focused window, is skipped.
        if (token != null)
        {
            InputMethodManager manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
            manager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    
    /**
     * Both the choose row and the shown row open the same picker; its result is handled under
     * REQUEST_CODE_CHOOSE_STUDENT.
     */
    @OnClick(R.id.ll_choose_student)
    public void onClickChooseStudent(View view){
        startActivityForResult(new Intent(this,ChooseAStudentActivity.class), REQUEST_CODE_CHOOSE_STUDENT);
    }
    @OnClick(R.id.ll_show_student)
    public void onClickShowStudent(View view){
        startActivityForResult(new Intent(this,ChooseAStudentActivity.class), REQUEST_CODE_CHOOSE_STUDENT);
    }
    
    @Override
    public void onLeftButtonClick()
    {
        finish();
    }

    @Override
    public void onRightButtonClick()
    {
    }

    @Override
    public void onLoadingSuccess(String tag, Object data)
    {
        AppLog.d(TAG, "onLoadingSuccess .. in .. ");
        // Call id info leads to a second request for the chat record by its cid.
        if(TextUtils.equals(tag, GetMyCallIdTask.TAG)){
            if(data != null && data instanceof CallIdInfo){
                CallIdInfo info = (CallIdInfo) data;
                new GetChatHistoryItemByCidTask(this, info.cid+"",this).request();
            }
        }else if(TextUtils.equals(tag, GetChatHistoryItemByCidTask.TAG)){
            AppLog.d(TAG, "GetChatHistoryItemByCidTask .. onSuccess .. in .. ");
            if(data != null && data instanceof ChatHistoryItem){
                chatHistoryItem = (ChatHistoryItem) data;
                chatHistoryItem.cid = chatHistoryItem.id;//数据拼接
                showStudent(chatHistoryItem);
                // Now that a student is known, the button follows whether the comment is empty.
                BtnEnableUtil.setViewClickable(btnReport, !TextUtils.isEmpty(mCommentEt.getText()));
            }
        }else if(TextUtils.equals(tag, ReportStudentTask.TAG)){
            // Report accepted: the dialog closes, the keys are cleared and the screen closes.
            cancelWaittingDialog();
            mPhotoKeys.clear();
            //举报成功
            ToastUtils.show(this, R.string.success);
            finish();
        }
    }

    @Override
    public void onLoadingFail(String tag, CError e)
    {

        // Failures of the two lookup tasks are only logged, and the choose-student row stays
        // visible.
        if(TextUtils.equals(tag, GetMyCallIdTask.TAG)){
            AppLog.d(TAG, "举报时获取CallId失败，原因："+e.getmErrorDes());
        }else if(TextUtils.equals(tag, GetChatHistoryItemByCidTask.TAG)){
            AppLog.d(TAG, "举报时获取学生通话信息失败，原因："+e.getmErrorDes());
        }else if(TextUtils.equals(tag, ReportStudentTask.TAG)){
            // Report refused: keys are cleared but the photo paths are kept, so a retry uploads
            // every photo again.
            cancelWaittingDialog();
            mPhotoKeys.clear();
            //举报失败
            ToastUtils.show(this,e.getmErrorDes());
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case REQUEST_CODE_CHOOSE_STUDENT://选择学生
                if (resultCode == RESULT_OK)
                {
                    // The picker returns the type, defaulting to 1, and the record under
                    // "ChatHistoryItem"; a null record leaves the previous student in place.
                    mType = data.getIntExtra("type", 1);
                    chatHistoryItem = (ChatHistoryItem) data.getSerializableExtra("ChatHistoryItem");
                    if (chatHistoryItem != null)
                    {
                        showStudent(chatHistoryItem);
                        CharSequence cs = mCommentEt.getText();
                        if(!TextUtils.isEmpty(cs)){
                            BtnEnableUtil.setViewClickable(btnReport, true);
                        }else{
                            BtnEnableUtil.setViewClickable(btnReport, false);
                        }
                    }
                }
                break;
                
            case REQUEST_CODE_SELECT_FROM_ALBUM:
                if (resultCode != RESULT_OK)
                {
                    return;
                }
                
                System.out.println("xzh.chat...REQUEST_CODE_SELECT_FROM_ALBUM");
                
                if (data == null)
                {
                    return;
                }
                
                // Picked paths are appended; the picker was capped by getRemainderLength, so the
                // total stays within mMaxLength.
                ArrayList<String> pickedImages = data.getStringArrayListExtra("picked_image_list");
                if (pickedImages != null && pickedImages.size() > 0)
                {
                    mTempPaths.addAll(pickedImages);
                    mAdapter.update();
                }
                
                break;
        }
        // The early returns for a cancelled album pick or missing data skip this super call.
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Swaps the choose row for the student row, fills the name and a formatted create time, and
     * uses a default avatar when none is set; the last line shows the last message for message
     * chats, otherwise the call duration, or nothing when the minutes are zero.
     */
    private void showStudent(ChatHistoryItem item){
        AppLog.d(TAG, "showStudent .. in .. ");
        llShowStudent.setVisibility(View.VISIBLE);
        llChooseStudent.setVisibility(View.GONE);
        dividerView.setVisibility(View.GONE);
        setText(item.nickname, tvNickName);
        setText(TimeUtil.fomatTimeEN(item.create_time), tvTimeInfo);
        if (avarImg != null)
        {
            if (TextUtils.isEmpty(item.avatar))
            {
                avarImg.setImageResource(R.drawable.common_student);
            }
            else
            {
                CustomImageLoader.getInstance().loadImage(avarImg, item.avatar);
            }
        }
        if(item.isMsgChat){
            setText(item.lastMsg,tvChatTime);
        }else{
            if(item.minutes != 0L)
                setText(TimeUtil.getShowHourMinuteSecondEnglish(item.minutes),tvChatTime);
            else
                setText("",tvChatTime);
        }
    }
    
    /**
     * Null or empty strings clear the view instead of leaving stale text.
     */
    private void setText(String str,TextView tv){
        if(str != null && str.length() > 0){
            tv.setText(str);
        }else{
            tv.setText("");
        }
    }

    @Override
    public void onGetQiniuToken(boolean isSuccess, QiuniuToken token)
    {
        // The toast is the only feedback, since the waiting dialog is not yet open at this point.
        if(!isSuccess){
            ToastUtils.show(mActivity, R.string.network_not_ok);
            return;
        }
            
        mQiniuToken = token;
        // Uploads the first photo, whose URI was set in upLoadPhotosToQiNiu; later photos are
        // chained from mCallBack.
        QiniuUploadUtils.uploadPicture(mActivity, token, mCurUri, mCallBack);
    }
}
