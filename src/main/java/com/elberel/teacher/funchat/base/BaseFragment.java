package com.elberel.teacher.funchat.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.views.WaitDialog;
import com.lidroid.xutils.ViewUtils;

/**
 * Fragment基础类: injects the xUtils-annotated views of the subclass once its view exists, and
 * shows a waiting dialog over its activity.
 */
public class BaseFragment extends Fragment {

    protected final String TAG = getClass().getSimpleName();

    private WaitDialog mWaittingDialog;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.inject(this, view);
    }

    @Override
    public void onDestroyView() {
        cancelWaittingDialog();
        super.onDestroyView();
    }

    /**
     * 显示等待对话框. Nothing is shown while the fragment has no live activity.
     */
    public void showWaittingDialog() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (mWaittingDialog == null) {
            mWaittingDialog = new WaitDialog(getActivity(), getString(R.string.waitting));
        }
        mWaittingDialog.setCanceledOnTouchOutside(false);
        mWaittingDialog.show();
    }

    /**
     * 取消等待对话框
     */
    public void cancelWaittingDialog() {
        if (mWaittingDialog != null) {
            mWaittingDialog.dismiss();
            mWaittingDialog = null;
        }
    }
}
