/*
 * Shows the user's spoken languages, passed in the starting intent, and lets the user add, change
 * or delete them through server tasks that all report to onLoadingSuccess. The choices of language
 * and level come from GetLanguagesTask, which onCreate requests. Until it succeeds, the choose
 * dialog cannot be built and a toast appears instead. mTch_lang_id carries the entry being edited
 * or deleted from the tap to the later callback, and -1 means a new language. Each successful
 * change returns the whole new list, which replaces the shown rows, is saved to the local user
 * database and is handed back to the caller by finish.
 */
package com.elberel.teacher.funchat.Profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.welvonor.publicutils.ToastUtils;
import com.welvonor.publicutils.log.AppLog;
import com.elberel.teacher.funchat.Profile.entity.Language;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseActivity;
import com.elberel.teacher.funchat.database.DataBaseHelperManager;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.LanguageAndLevel;
import com.elberel.teacher.funchat.net.task.AddLanguageTask;
import com.elberel.teacher.funchat.net.task.DeleteLanguageTask;
import com.elberel.teacher.funchat.net.task.GetLanguagesTask;
import com.elberel.teacher.funchat.net.task.ModifyLanguageTask;
import com.elberel.teacher.funchat.utils.Prefs;
import com.elberel.teacher.funchat.utils.actionbar.ActionBarViewHelper;
import com.elberel.teacher.funchat.views.CustomDialogHelper;
import com.elberel.teacher.funchat.views.LanguageViewHelper;
import com.elberel.teacher.funchat.views.SelectLanguageViewHelper;
import com.elberel.teacher.funchat.views.SimpleDialog;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_select_spoken_language)
public class SelectSpokenLanguageActivity extends BaseActivity implements ILoadingFinish, ActionBarViewHelper.OnActionBarButtonClick,
        View.OnClickListener, SelectLanguageViewHelper.OnLanguageSelectListener, View.OnLongClickListener, SimpleDialog.onButtonClick {
    private static final String TAG = SelectSpokenLanguageActivity.class.getSimpleName();
    public static final String EXTRA_USER_LANGUAGES="user_languages";

	/**
	 * The list travels as a Serializable extra, which getParams_2 reads back.
	 */
	public static Intent createIntent(Context context, ArrayList<Language>languages){  
		Intent i=new Intent(context,SelectSpokenLanguageActivity.class);  
        i.putExtra(EXTRA_USER_LANGUAGES, languages);
		return i;  
	}

    @ViewInject(R.id.container)
    private LinearLayout mllContainer;
    private GetLanguagesTask getLanguagesTask;
    private LanguageAndLevel mLanguageAndLevel;
    private SelectLanguageViewHelper mSelectLanguageViewHelper;
    private CustomDialogHelper mChooseLanguageDialog;
    private int mTch_lang_id=-1;
    private SimpleDialog mSimpleDialog;
    private List<Language> mUserLanguageList;

    @Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
        // Must run before initView, which builds the rows from this list.
        getParams_2();
		initActionbar();
        getData();
		initView();
	}

    private void getParams_2() {
        // This is null when the extra is missing, and setLanguageListView then adds no rows.
        mUserLanguageList = (List<Language>) getIntent().getSerializableExtra(EXTRA_USER_LANGUAGES);
        AppLog.d(TAG, "getParams,mUserLanguageList:"+mUserLanguageList);
    }

    private void getData() {
        new GetLanguagesTask(this).request();
    }

    private void initView() {
        mSimpleDialog=new SimpleDialog(mActivity,this,getString(R.string.sure_delete_language));
        setLanguageListView();
    }

    /**
     * Rebuilds the container with one row per language. Each row's tag holds its Language, so the
     * tap and long-press handlers can read its tch_lang_id. A null list leaves the existing rows
     * as they are.
     */
    private void setLanguageListView(){
        if(mUserLanguageList!=null){
            mllContainer.removeAllViews();
            for(Language language:mUserLanguageList){
                LanguageViewHelper helper=new LanguageViewHelper(mActivity,language.lang_str,language.level_str,onclickListener,SelectSpokenLanguageActivity.this);
                helper.getView().setTag(language);
                mllContainer.addView(helper.getView());
            }
        }
    }

    /**
     * Remembers the row's tch_lang_id so that onLanguageSelected sends a modify request. It then
     * opens the dialog preset to the row's language and level.
     */
    private View.OnClickListener onclickListener=new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            Language language=(Language) v.getTag();
            mTch_lang_id=language.tch_lang_id;
            if (initLanguageSelectDialog()){
                mSelectLanguageViewHelper.setInitLanguageAndLevel(language.lang,language.level);
                mChooseLanguageDialog.show();
            }else{
                ToastUtils.show(mActivity,R.string.get_language_error);
            }
        }
        
    };

    /**
     * Returns false while the catalogue of languages has not loaded. Otherwise it dismisses any
     * earlier dialog and builds a new dialog and picker, so each opening starts fresh.
     */
    private boolean initLanguageSelectDialog() {
        if (mLanguageAndLevel==null)
            return false;
        if (mChooseLanguageDialog!=null){
            mChooseLanguageDialog.dismiss();
        }
        mSelectLanguageViewHelper=new SelectLanguageViewHelper(mActivity,this,mLanguageAndLevel);
        FrameLayout.LayoutParams param=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);

        mChooseLanguageDialog=new CustomDialogHelper(SelectSpokenLanguageActivity.this,R.style.MyDialogStyle);
        mChooseLanguageDialog.setContentView(mSelectLanguageViewHelper.getView(),param);

        return true;
    }

    private void initActionbar() {
        new ActionBarViewHelper(mActivity,getSupportActionBar(),this, R.string.spoken_language, R.drawable.back_selector, 0, 0, 0).show();
    }
    
    /**
     * GetLanguagesTask only supplies the catalogue. Any other tag is treated as a change whose
     * object is the user's new list, and any tag other than add or modify shows the delete
     * message.
     */
    @Override
    public void onLoadingSuccess(String tag, Object obj) {

        if(tag.equals(GetLanguagesTask.TAG)){
            mLanguageAndLevel=(LanguageAndLevel) obj;
            
        }else {
            
            mUserLanguageList=(List<Language>) obj;
            DataBaseHelperManager.getInstance().getUserInfoDbHelper().updateLanguages(Prefs.getInstance().getLoginUID(), mUserLanguageList);
            setLanguageListView();
            if(tag.equals(AddLanguageTask.TAG)){
                ToastUtils.show(mActivity, R.string.add_success);
            }else if(tag.equals(ModifyLanguageTask.TAG)){
                ToastUtils.show(mActivity, R.string.modify_success);
            }else{
                ToastUtils.show(mActivity, R.string.delete_success);
            }
            
        }
    }
    
    @Override
    public void onLoadingFail(String tag, CError error) {
    }


    @Override
    public void onLeftButtonClick() {
        finish();
    }

    @Override
    public void onRightButtonClick() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.add_language:
            // adding a new language, not editing the last touched one
            mTch_lang_id=-1;
            if (mLanguageAndLevel!=null&&initLanguageSelectDialog()){
                mChooseLanguageDialog.show();
            }else{
                ToastUtils.show(mActivity, R.string.get_language_error);
            }
            break;

        default:
            break;
        }
        
    }

    @Override
    public void onLanguageSelected(int langId, int levelId) {
        // -1 means the add button opened the dialog. Otherwise the stored id chooses the entry to
        // modify. It is then reset, so the next choice is not taken as an edit.
        if(mTch_lang_id!=-1){
            new ModifyLanguageTask(this,mTch_lang_id,langId, levelId,this).request();
            mTch_lang_id=-1;
        }else{
            new AddLanguageTask(this,langId, levelId,this).request();
        }
        mChooseLanguageDialog.dismiss();
    }

    /**
     * Stores the row's id for onPosBtnClick and asks for confirmation. Returning true consumes the
     * long press, so the row's click handler does not fire as well.
     */
    @Override
    public boolean onLongClick(View v) {
        Language language=(Language) v.getTag();
        mTch_lang_id=language.tch_lang_id;
        mSimpleDialog.show();

        return true;
    }

    @Override
    public void onPosBtnClick() {
        // Deletes the entry whose id the last long press stored. The result comes back through
        // onLoadingSuccess, where the final branch handles it.
        new DeleteLanguageTask(this,mTch_lang_id,this).request();

    }

    @Override
    public void onNegBtnClick() {

    }

    /**
     * Always sets RESULT_OK. newContent is the first language's name with the whole list, or an
     * empty string with an empty list when no language is left. The list is copied into an
     * ArrayList so the extra is Serializable.
     */
    @Override
    public void finish() {
        Intent intent=new Intent();
        intent.putExtra("editeType","Language");
        if (mUserLanguageList!=null&&mUserLanguageList.size()>0){
            intent.putExtra("newContent",mUserLanguageList.get(0).lang_str);
            intent.putExtra("Language",new ArrayList<>(mUserLanguageList));
        }else{
            intent.putExtra("newContent","");
            intent.putExtra("Language",new ArrayList<>());
        }
        setResult(Activity.RESULT_OK,intent);

        super.finish();
    }
}
