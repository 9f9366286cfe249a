/*
 * Lets a teacher pick an hourly price from a list supplied by the server, and saves it both
 * remotely and in the local user database. onCreate shows the price stored locally and then
 * fetches the options with GETTeacherTask; if that fetch fails, the screen closes. Tapping the
 * price row opens a picker built once, from the foreign list when the Prefs teacher type is 0 and
 * from the China list otherwise. Picking an entry stores its price in mSelPrice and updates the
 * display. The save button posts mSelPrice with EDITTeacherTask; on success it writes the price to
 * the local database and leaves through onLeftButtonClick.
 */
package com.elberel.teacher.funchat.Profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.qqtheme.framework.picker.OptionPicker;

import com.welvonor.publicutils.ToastUtils;
import com.elberel.teacher.funchat.Profile.entity.FZPrice;
import com.elberel.teacher.funchat.Profile.entity.UserDetailInfo;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseActivity;
import com.elberel.teacher.funchat.base.view.wheelPicker.FZOptionPicker;
import com.elberel.teacher.funchat.database.DataBaseHelperManager;
import com.elberel.teacher.funchat.database.userinfo.UserInfoDb;
import com.elberel.teacher.funchat.database.userinfo.UserInfoDbFactory;
import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.Result;
import com.elberel.teacher.funchat.utils.Prefs;
import com.elberel.teacher.funchat.utils.actionbar.ActionBarViewHelper;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * FZ 价位 选择
 */
@ContentView(R.layout.fz_activity_price_set)
public class FZPriceSetActivity extends BaseActivity implements ActionBarViewHelper.OnActionBarButtonClick {
    /**
     * An explicit intent with no extras; the screen reads everything from Prefs and the local
     * database.
     */
    public static Intent createIntent(Context packageContext) {
        Intent i = new Intent(packageContext, FZPriceSetActivity.class);
        return i;
    }

    @ViewInject(R.id.layoutPrice)
    LinearLayout layoutPrice;
    @ViewInject(R.id.textTitle)
    private TextView mTextTitle;
    @ViewInject(R.id.textValue)
    private TextView mTextValue;
    /**
     * mPrice stays null until the fetch returns a non-null body. mSelPrice stays null until the
     * user picks an entry, which blocks saving. mCurUserDetailInfo is read once at creation and
     * feeds the first display and the default pick.
     */
    FZOptionPicker mOptionPicker;
    FZPrice mPrice;
    String mSelPrice;
    UserDetailInfo mCurUserDetailInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new ActionBarViewHelper(mActivity, getSupportActionBar(), this, R.string.menu_my_profile_text, R.drawable.back_selector, 0, 0, R.string.userinfo_save_text).show();
        mCurUserDetailInfo = getLocalUserDetail();
        // Shows the locally stored price before the network list arrives.
        refresh(mCurUserDetailInfo.price);
        layoutPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicker();
            }
        });
        // A failed fetch closes the screen, since the picker cannot be built without the list. A
        // success with a null body leaves mPrice null, so taps do nothing.
        new GETTeacherTask(new ILoadingFinish() {
            @Override
            public void onLoadingSuccess(String tag, Object obj) {
                if (obj != null) {
                    mPrice = (FZPrice) obj;
                }
            }

            @Override
            public void onLoadingFail(String tag, CError error) {
                finish();
            }
        }).request();
    }

    private void refresh(String sPrice) {
        mTextTitle.setText("Per hour");
        // Teacher type 0 shows a dollar sign, any other type a yuan sign: "25" with type 0 shows
        // "Average price:$25".
        if (Prefs.getInstance().getTeacherType() == 0) {
            mTextValue.setText("Average price:" + "$" + sPrice);
        } else {
            mTextValue.setText("Average price:" + "¥" + sPrice);
        }
    }

    private void showPicker() {
        // Taps are ignored until the price list has loaded.
        if (mPrice == null) {
            return;
        }

        // Created only once and then reused, so the option titles are fixed on the first tap.
        if (mOptionPicker == null) {
            List<String> list = new ArrayList<>();
            if (Prefs.getInstance().getTeacherType() == 0) {
                for (FZPrice.Foreign foreign : mPrice.foreign) {
                    list.add(foreign.title);
                }
            } else {
                for (FZPrice.China item : mPrice.china) {
                    list.add(item.title);
                }
            }
            mOptionPicker = new FZOptionPicker(this, list, new OptionPicker.OnOptionPickListener() {
                @Override
                public void onOptionPicked(int index, String item) {
                    // The index points into the list the titles came from, so the same
                    // teacher-type test must pick the matching list.
                    if (Prefs.getInstance().getTeacherType() == 0) {
                        mSelPrice = mPrice.foreign.get(index).price;
                    } else {
                        mSelPrice = mPrice.china.get(index).price;
                    }
                    refresh(mSelPrice);
                }
            });
        }

        // Preselects the entry whose price equals the current one as a float, so "20" matches
        // "20.00"; a later match overwrites an earlier one. An unparsable value throws, and the
        // catch leaves 0 or the last match found before it.
        int defaultPos = 0;
        //选中默认 id
        try {
            if (Prefs.getInstance().getTeacherType() == 0) {
                for (int i = 0; i < mPrice.foreign.size(); i++) {
                    if (Float.valueOf(mCurUserDetailInfo.price).floatValue() == Float.valueOf(mPrice.foreign.get(i).price).floatValue()) {
                        defaultPos = i;
                    }
                }
            } else {
                for (int i = 0; i < mPrice.china.size(); i++) {
                    if (Float.valueOf(mCurUserDetailInfo.price).floatValue() == Float.valueOf(mPrice.china.get(i).price).floatValue()) {
                        defaultPos = i;
                    }
                }
            }
        } catch (Exception e) {
        }

        mOptionPicker.setSelectedIndex(defaultPos);
        mOptionPicker.show();
    }

    @Override
    public void onLeftButtonClick() {
        // Sets RESULT_OK even when nothing was saved.
        setResult(Activity.RESULT_OK);
        onBackPressed();
    }

    @Override
    public void onRightButtonClick() {
        // Sends nothing until the user has picked an entry.
        if (TextUtils.isEmpty(mSelPrice)) {
            return;
        }
        new EDITTeacherTask(new ILoadingFinish() {
            @Override
            public void onLoadingSuccess(String tag, Object obj) {
                // Copies the new price into the logged-in user's local record, so that
                // getLocalUserDetail returns it next time, then leaves the screen.
                UserInfoDb db = DataBaseHelperManager.getInstance().getUserInfoDbHelper().getUserInfoDb(Prefs.getInstance().getLoginUID());
                db.setPrice(mSelPrice);
                DataBaseHelperManager.getInstance().getUserInfoDbHelper().saveOrUpdateUserInfo(db);
                ToastUtils.show(mActivity, getString(R.string.userinfo_edit_success));
                onLeftButtonClick();
            }

            // A failure is silent and the screen stays open.
            @Override
            public void onLoadingFail(String tag, CError error) {

            }
        }, Prefs.getInstance().getTeacherType(), mSelPrice).request();
    }

    private UserDetailInfo getLocalUserDetail() {
        UserInfoDb db = DataBaseHelperManager.getInstance().getUserInfoDbHelper().getUserInfoDb(Prefs.getInstance().getLoginUID());
        return UserInfoDbFactory.createUserDetailInfo(db);
    }

    public class GETTeacherTask extends BaseTask<FZPrice> {
        public final String TAG = GETTeacherTask.class.getSimpleName();

        public GETTeacherTask(ILoadingFinish loadingFinish) {
            super(HttpRequest.HttpMethod.GET, loadingFinish, new TypeToken<FZPrice>() {
            }.getType());
        }

        @Override
        protected String getUrl() {
            // A GET request with the access token as a query parameter; the response is parsed
            // into FZPrice through the TypeToken.
            return Server.GET_TEACHER_PRICE + "?token=" + Prefs.getInstance().getAccessToken();
        }
    }

    public class EDITTeacherTask extends BaseTask<Result> {
        public final String TAG = EDITTeacherTask.class.getSimpleName();
        public int tch_type;
        public String price;

        public EDITTeacherTask(ILoadingFinish loadingFinish, int tch_type, String price) {
            super(HttpRequest.HttpMethod.POST, loadingFinish, new TypeToken<Result>() {
            }.getType());
            // Kept for getPostParams, which builds the form body when the request is sent.
            this.tch_type = tch_type;
            this.price = price;
        }

        @Override
        protected String getUrl() {
            return Server.EDIT_TEACHER_PRICE;
        }

        @Override
        protected List<NameValuePair> getPostParams() {
            List<NameValuePair> params = new ArrayList<>();
            // Sent as form fields, with tch_type as a decimal string.
            params.add(new BasicNameValuePair("tch_type", "" + tch_type));
            params.add(new BasicNameValuePair("price", price));
            return params;
        }
    }
}
