/*
 * Shows a cancelable, indeterminate progress dialog when a request starts, with text from the
 * subclass's tipMsg, and dismisses it when the request ends; a failure also shows an error toast.
 * onStart must run first: until it does, mDialog stays null and both result callbacks do nothing.
 */
package com.tallefen.car.content;

import android.app.Activity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.tallefen.car.util.ToastUtil;
import com.dalbetia.car.R;

import cz.msebera.android.httpclient.Header;

public abstract class CGGeniusHttpResponse<T> implements HttpResponseHandler<T> {
    Activity mActivity;
    MaterialDialog mDialog;

    public CGGeniusHttpResponse(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public void onStart() {
        if (mActivity != null) {
            // This replaces the field itself, so after onStart mActivity is the top of the parent
            // chain rather than the activity passed in, and later callbacks use that one.
            while(mActivity.getParent() != null) {
                mActivity = mActivity.getParent();
            }

            if (mActivity != null) {
                mDialog = new MaterialDialog.Builder(mActivity)
                        .content(tipMsg())
                        .progress(true, 0)
                        .cancelable(true)
                        .show();
            }
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawData, T errorResponse) {
        // Once the activity is finishing, the dialog is not dismissed and no toast is shown.
        if (mDialog != null && mActivity != null && ! mActivity.isFinishing()) {
            mDialog.dismiss();
            ToastUtil.showErrorToast(mActivity, mActivity.getString(R.string.net_exception),
                    ToastUtil.Position.BTM);
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, T response) {
        if (mDialog != null && mActivity != null && ! mActivity.isFinishing()) {
            mDialog.dismiss();
        }
    }

    public abstract String tipMsg();

}
