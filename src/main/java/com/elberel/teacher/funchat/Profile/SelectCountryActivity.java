/*
 * Shows countries grouped under letter headers and saves the tapped one as the user's country.
 * GetCountriesTask returns a map from letter to countries, which onLoadingSuccess flattens into
 * one list with a header row before each group, sorts by header and hands to CountryAdapter. A tap
 * sends EditCommonUserInfoTask, and the same listener then takes its success as the other branch,
 * updating the local user record and returning the country to the caller.
 */
package com.elberel.teacher.funchat.Profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welvonor.publicutils.ToastUtils;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseActivity;
import com.elberel.teacher.funchat.database.DataBaseHelperManager;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.Country;
import com.elberel.teacher.funchat.net.task.EditCommonUserInfoTask;
import com.elberel.teacher.funchat.net.task.GetCountriesTask;
import com.elberel.teacher.funchat.utils.Prefs;
import com.elberel.teacher.funchat.utils.actionbar.ActionBarViewHelper;
import com.elberel.teacher.funchat.views.Sidebar;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 选择国家
 */
@ContentView(R.layout.activity_select_country)
public class SelectCountryActivity extends BaseActivity implements ILoadingFinish, AdapterView.OnItemClickListener, ActionBarViewHelper.OnActionBarButtonClick{

    private static final String EXTRA_COUNTRY= "country";
    /**
     * Fixes the A to Z order in which map groups are read; a key outside these letters would never
     * be listed.
     */
    private String[] sections = {"A", "B", "C", "D", "E", "F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};

    @ViewInject(R.id.list)
    private ListView lvCountry;
    @ViewInject(R.id.sidebar)
    private Sidebar sidebar;

    private InputMethodManager inputMethodManager;
    /**
     * The country passed in by the caller; it is null when none has been picked yet.
     */
    private Country mInitCountry;
    /**
     * Kept from the tap so the save result can use it once the server replies.
     */
    private Country  mSelectCountry;
    private ArrayList<Country> mCountryList;
    /**
     * Maps each letter to its countries, as returned by GetCountriesTask.
     */
    private HashMap<String,List<Country>> mCountryMap;
    private CountryAdapter mCountryAdapter;
    private ActionBarViewHelper actionBarViewHelper;

    public static Intent createIntent(Context context, Country mCountry){
        Intent intent = new Intent(context, SelectCountryActivity.class);
        intent.putExtra(EXTRA_COUNTRY,mCountry);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initParams();
        initView();
        getData();
    }

    protected boolean initParams(){
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Reads the key written by createIntent; the caller may have stored null.
        mInitCountry = (Country) getIntent().getSerializableExtra(EXTRA_COUNTRY);

        return true;
    }

    protected void initView(){
        actionBarViewHelper = new ActionBarViewHelper(mActivity, getSupportActionBar(), this,R.string.region, R.drawable.back_selector, 0,0,0);
        actionBarViewHelper.show();
        lvCountry.setOnItemClickListener(this);
        sidebar.setListView(lvCountry);
    }

    protected void getData() {
        new GetCountriesTask(this).request();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mSelectCountry = mCountryAdapter.getItem(position);
        // Sends the country code under the field "country"; this activity gets the reply in
        // onLoadingSuccess.
        new EditCommonUserInfoTask(this, "country", mSelectCountry.code, this).request();
    }

    @Override
    public void onLeftButtonClick() {
        finish();
    }

    @Override
    public void onRightButtonClick() {

    }

    @Override
    public void onLoadingSuccess(String taskName, Object result) {
        // Task names tell the two replies apart: the country list by GetCountriesTask.TAG, and any
        // other name as the reply to the country save.
        if (taskName != null && result != null) {
            if (taskName.equals(GetCountriesTask.TAG)) {
                mCountryMap = (HashMap<String,List<Country>>) result;
                mCountryList = new ArrayList<>();
                if (mCountryMap != null){
                    for (int i = 0; i < sections.length; i++){
                        List<Country> list =mCountryMap.get(sections[i]);
                        if (list !=null){
                            // The header row takes its letter from the first entry in the group,
                            // so each list in the map must be non-empty.
                            Country country = new Country(true,list.get(0).getHeader());
                            mCountryList.add(country);
                            mCountryList.addAll(list);
                        }
                    }
                }

                if (mInitCountry != null) {
                    for (int i = 0; i < mCountryList.size(); i++) {
                        String code = mCountryList.get(i).code;
                        if (code != null && code.equals(mInitCountry.code)) {
                            break;
                        }

                    }
                }
                // Collections.sort is stable, so rows with equal headers keep their order; a
                // header row added before its countries stays first, for example "B" then Belgium
                // then Brazil.
                Collections.sort(mCountryList, new Comparator<Country>() {
                    @Override
                    public int compare(Country o1, Country o2) {
                        return o1.getHeader().compareTo(o2.getHeader());
                    }
                });
                mCountryAdapter = new CountryAdapter(mActivity, R.layout.adapter_rank_country, mCountryList);

                lvCountry.setAdapter(mCountryAdapter);

            } else {
                ToastUtils.show(mActivity, R.string.modify_success);
                // Stores the full name locally under the logged-in user so other screens show the
                // new region without another request.
                DataBaseHelperManager.getInstance().getUserInfoDbHelper().
                        updateCountry(Prefs.getInstance().getLoginUID(), mSelectCountry.full);
                // 返回上一页
                Intent data = new Intent();
                data.putExtra("newContent", mSelectCountry.full);
                data.putExtra("editeType", "country");
                // ProfileCompleteActivity reads this "country" extra for its region result;
                // newContent and editeType carry the same choice as plain text.
                data.putExtra("country",mSelectCountry);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    public void onLoadingFail(String taskName, CError error) {
        // Used for both requests, so a failed list load and a failed save show the same network
        // message.
        ToastUtils.show(this, getString(R.string.network_not_ok));
    }
}
