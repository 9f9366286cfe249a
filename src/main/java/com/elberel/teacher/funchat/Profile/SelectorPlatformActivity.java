/*
 * Lets the user pick one of two platform cards and sends the choice to the server as the profile's
 * "platform" field. On success it opens ProfileCompleteActivity with the language list and country
 * read from the local user database. plantInt and isReadToNext hold the choice between taps. Until
 * a card is tapped, the next button stays gray and only shows a toast. Back key presses are
 * consumed and both action bar buttons do nothing.
 */
package com.elberel.teacher.funchat.Profile;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.elberel.teacher.funchat.Profile.entity.Language;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseActivity;
import com.elberel.teacher.funchat.base.webview.WebViewActivity;
import com.elberel.teacher.funchat.database.DataBaseHelperManager;
import com.elberel.teacher.funchat.database.userinfo.UserInfoDb;
import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.task.EditCommonUserInfoTask;
import com.elberel.teacher.funchat.utils.Prefs;
import com.elberel.teacher.funchat.utils.actionbar.ActionBarViewHelper;

import java.util.ArrayList;

/**
 * Selector platform activity
 */
public class SelectorPlatformActivity extends BaseActivity implements View.OnClickListener ,SelectPlatformItemView.LearnMoreClick,ILoadingFinish,ActionBarViewHelper.OnActionBarButtonClick{

    private SelectPlatformItemView niceTalk;
    private SelectPlatformItemView junior;
    private Button nextButton;
    /**
     * Tapping either card sets this, and nothing clears it, so once a card is chosen the next
     * button always sends a request.
     */
    private boolean isReadToNext = false;
    private int plantInt = 3; // 2 is junior,3 is nicetalk

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selector_platform);
        initActionBar();
        initView();
    }

    private void initActionBar() {
        new ActionBarViewHelper(this, getSupportActionBar(), this, R.string.select_platform_title, 0,0,0,0).show();
    }

    /**
     * Each card gets its drawable, age text and name, plus the title and address that
     * learnMoreClick opens. The gray next button shows that no platform is chosen yet.
     */
    private void initView() {
        niceTalk = (SelectPlatformItemView) findViewById(R.id.nice_plat);
        niceTalk.setUpView(R.drawable.select_platform_head_selector, "Age:12-30", "NiceTalk", this, "NiceTalk", "http://www.learn-more.example");
        niceTalk.setOnClickListener(this);
        junior = (SelectPlatformItemView) findViewById(R.id.junior_plat);
        junior.setUpView(R.drawable.select_platform_head2_selector, "Age:4-12", "NiceTalk Junior", this, "NiceTalk Junior", Server.HTML5_LEARN_MORE2);
        junior.setOnClickListener(this);
        nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        if (!isReadToNext) {
            nextButton.setBackgroundResource(R.drawable.gray_btn_selector);
            nextButton.setTextColor(getResources().getColor(R.color.white));
        }
    }

    @Override
    public void onClick(View view) {

        // Tapping a card selects it and clears the other, so only the tapped card shows the blue
        // frame. The value sent is 3 for the first card and 2 for the second.
        switch (view.getId()) {
            case R.id.nice_plat:
                plantInt = 3;
                isReadToNext = true;
                niceTalk.setChangeBg();
                junior.setBgChangedClearn();
                nextButton.setBackgroundResource(R.drawable.blue_btn_selector);
                nextButton.setTextColor(getResources().getColor(R.color.white));
                break;
            case R.id.junior_plat:
                plantInt = 2;
                isReadToNext = true;
                junior.setChangeBg();
                niceTalk.setBgChangedClearn();
                nextButton.setBackgroundResource(R.drawable.blue_btn_selector);
                nextButton.setTextColor(getResources().getColor(R.color.white));
                break;
            case R.id.btn_next:
                if (isReadToNext) {
                    // The choice is sent as a string. For example, plantInt 2 becomes "2".
                    EditCommonUserInfoTask editCommonUserInfoTask = new EditCommonUserInfoTask(this, "platform", plantInt+"", this);
                    editCommonUserInfoTask.request();
                } else {
                    Toast.makeText(this,"Platform needs to be selected",Toast.LENGTH_LONG).show();
                }

                break;
        }

    }

    @Override
    public void learnMoreClick(String title, String url) {
        startActivity(WebViewActivity.createIntent(this, url, title));
    }

    @Override
    public void onLoadingSuccess(String tag, Object obj) {

            // Runs when the platform request succeeds. Without stored user info, it still opens
            // the next screen with an empty list and an empty country. finish then takes this
            // screen off the back stack.
            UserInfoDb userInfoDb = DataBaseHelperManager.getInstance().getUserInfoDbHelper().getUserInfoDb(Prefs.getInstance().getLoginUID());
            ArrayList<Language> languageArrayList = new ArrayList<Language>();
            String countryStr="";
            if (userInfoDb!=null){
                languageArrayList = userInfoDb.getLanguageList();
                countryStr = userInfoDb.getCountry();
            }
            startActivity(ProfileCompleteActivity.createIntent(this,languageArrayList,countryStr));
        finish();
    }

    @Override
    public void onLoadingFail(String tag, CError error) {
        Toast.makeText(this,"net error",Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallows the first event of a back press, so back cannot close the screen. Repeated
        // events from holding the key pass to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }

    @Override
    public void onLeftButtonClick() {

    }

    @Override
    public void onRightButtonClick() {

    }

}
