/*
 * Lets the user view and edit the SIM ICCID of the device named by the "sn" extra, then sends it
 * in a bind request. The field is unlocked by the modify toggle or by a double tap on an overlay
 * view, and next sends only when the field is locked and holds exactly 20 characters. The bind
 * reply is routed by state and message: some state-0 messages open a follow-up screen for result,
 * other state-0 replies refetch the device list, save it and finish with RESULT_OK, and state 1
 * posts an event. setWidgetState locks the inputs and spins the progress button while a request is
 * pending.
 */
package com.tallefen.car.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dd.processbutton.iml.ActionProcessButton;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.orhanobut.logger.Logger;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.BaseResponse;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.model.UEListBean;
import com.tallefen.car.util.CGAppClientBase;
import com.tallefen.car.util.GsonTools;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.util.ToastUtil.Position;
import com.dalbetia.car.R;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ICCIDModifyActivity extends BaseActivity {

	EditText iccid;
	Button reset, modify;
	View iccid_enable_view;
	GestureDetector mGesture;
	String sn;
	/**
	 * onCreate turns a null or empty extra into "", so the equals call in the text watcher never
	 * receives null.
	 */
	String originalICCID = "";
	private CarWizardUser mCarWizardUser;
	/**
	 * Same value as sn; sent with the bind request and passed to both follow-up screens.
	 */
	private String mSn;
	/**
	 * Request code shared by RealNameActivity and SixNumInputActivity; onActivityResult acts only
	 * on this code.
	 */
	private static final int ADD_DEVICE = 9;

	/**
	 * Handles the reply to the CGAppClient.bindUe call made in next.
	 */
	HttpResponseHandler<BaseResponse> bindUeListener = new HttpResponseHandler<BaseResponse>() {

		@Override
		public void onStart() {
			// Locks the inputs so the ICCID cannot be edited or resubmitted while the request is
			// pending.
			setWidgetState(false);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String rawJsonData,
				BaseResponse errorResponse) {
			setWidgetState(true);
			// A null error body gets the generic bind_failure toast; a body with a null message
			// shows no toast, though the widgets are still re-enabled.
			if (errorResponse == null) {
				ToastUtil.showInfoToast(getApplicationContext(),
						getResources().getString(R.string.bind_failure),
						Position.TOP);
			} else {
				if (errorResponse.getMessage() != null) {
					ToastUtil.showInfoToast(getApplicationContext(),
							errorResponse.getMessage(), Position.TOP);
				}
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String rawJsonResponse, BaseResponse response) {
			if (response != null) {
				if (response.getState() == 0) {
					// Messages are compared after trim and are case-sensitive; each follow-up
					// screen gets the user key and device serial in its extras.
					if (response.getMessage() != null
							&& "bind id_number".equals(response.getMessage().trim())) {
						setWidgetState(true);
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("userKey",
								mCarWizardUser.getmUserKey());
						bundle.putString("mSn", mSn);
						intent.putExtras(bundle);
						intent.setClass(ICCIDModifyActivity.this,
								RealNameActivity.class);
						ICCIDModifyActivity.this.startActivityForResult(intent,
								ADD_DEVICE);
					} else if (response.getMessage() != null
							&& "input id number's last 6".equals(response
							.getMessage().trim())) {
						setWidgetState(true);
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("userKey",
								mCarWizardUser.getmUserKey());
						bundle.putString("mSn", mSn);
						intent.putExtras(bundle);
						intent.setClass(ICCIDModifyActivity.this,
								SixNumInputActivity.class);
						ICCIDModifyActivity.this.startActivityForResult(intent,
								ADD_DEVICE);
					} else {
						if (response.getMessage() != null) {
							ToastUtil.showInfoToast(getApplicationContext(),
									response.getMessage(), Position.TOP);
						}
						// Any other state-0 reply refetches the device list with the user key as
						// the i parameter; the widgets stay locked until getUEListListener
						// re-enables them.
						CGAppClientBase.get(ICCIDModifyActivity.this,
								"rkb_ueList?i=" +
										mCarWizardUser.getmUserKey(), null,
								getUEListListener);
					}
				} else if (response.getState() == 1) {
					// Unlike the other branches, this one does not call setWidgetState(true), so
					// the inputs stay locked.
					EventBus.getDefault().post(
							new MyEvent(7, 3));
				} else {
					setWidgetState(true);
					if (response.getMessage() != null) {
						ToastUtil.showInfoToast(getApplicationContext(),
								response.getMessage(), Position.TOP);
					}
				}
			} else {
				// A null parsed body is handled like a failed request.
				setWidgetState(true);
				ToastUtil.showInfoToast(getApplicationContext(),
						getResources().getString(R.string.bind_failure),
						Position.TOP);
			}
		}
	};

	BaseJsonHttpResponseHandler<UEListBean> getUEListListener = new BaseJsonHttpResponseHandler<UEListBean>() {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
							  String rawJsonResponse, UEListBean response) {
			setWidgetState(true);
			if (response != null) {
				// State 1 stores the list through saveInDB and finishes with RESULT_OK. State 0
				// posts an event only when the message is exactly "sessionout". Any other reply
				// only re-enables the widgets.
				if (response.getState() == 1) {
					response.saveInDB(getApplicationContext());
					setResult(RESULT_OK);
					finish();
				} else if (response.getState() == 0
						&& !TextUtils.isEmpty(response.getMessage())
						&& response.getMessage().equals("sessionout")) {
					EventBus.getDefault().post(
							new MyEvent(2, 3));
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String rawJsonData,
				UEListBean errorResponse) {
			setWidgetState(true);
			if (errorResponse != null && errorResponse.getMessage() != null) {
				ToastUtil.showInfoToast(getApplicationContext(),
						errorResponse.getMessage(), Position.TOP);
			}
		}

		@Override
		protected UEListBean parseResponse(String rawJsonData, boolean isFailure)
				throws Throwable {
			UEListBean ueListBean = null;

			// The parsed bean can be null; onSuccess then gets null and does nothing beyond
			// re-enabling the widgets.
			ueListBean = GsonTools.getPerson(rawJsonData, UEListBean.class);
			if (ueListBean != null) {
				List<CGDevice> list = ueListBean.getData();
				if (list != null && list.size() > 0) {

				}
			}
			return ueListBean;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		sn = getIntent().getStringExtra("sn");
		originalICCID = getIntent().getStringExtra("originalICCID");
		if (TextUtils.isEmpty(originalICCID)) {
			originalICCID = "";
		}
		mSn = sn;
		// The stored user's key is used in the bind request, in the list refetch and in the
		// follow-up screens' extras.
		mCarWizardUser = CarWizardDBHelper.getInstance()
				.getCarWizardUserFromTable();
		setContentView(R.layout.iccid);
		// These views must be bound before modify(null) below, which reads iccid and modify.
		mNextStep = (ActionProcessButton) findViewById(R.id.next_step);
		reset = (Button) findViewById(R.id.reset);
		modify = (Button) findViewById(R.id.modify);
		iccid = (EditText) findViewById(R.id.iccid);
		iccid_enable_view = findViewById(R.id.iccid_enable_view);
		iccid.setText(originalICCID);
		// modify flips the field's enabled state. Leaving edit mode with a length other than 20
		// re-enables the field and shows a toast.
		modify(null);
		// Reset is hidden until the text differs from originalICCID.
		reset.setVisibility(View.GONE);
		iccid.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Typing one extra character after the original shows reset. Deleting it again, so
				// the text equals the original, hides reset.
				if (originalICCID.equals(iccid.getText().toString()))
					reset.setVisibility(View.GONE);
				else
					reset.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mGesture = new GestureDetector(this, new GestureListener());
		// Returning true consumes every touch on the overlay. Only a double tap, handled in
		// GestureListener, changes anything.
		iccid_enable_view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mGesture.onTouchEvent(event);
				return true;
			}
		});
		if (TextUtils.isEmpty(originalICCID)) {
			// Second toggle of the field. modify flips the state again, and on the disable path
			// the empty text fails the 20-character check, so the field is re-enabled with a
			// toast.
			modify(null);
			new AlertDialog.Builder(this)
					.setIcon(R.drawable.ic_launcher)
					.setTitle("重要提示")
					.setMessage("当前设备对应的SIM卡信息为空请致电客服10000000000")
					.setPositiveButton("拨打客服电话",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									// ACTION_DIAL opens the dialer with the number filled in; it
									// does not place the call.
									Intent intent = new Intent(
											Intent.ACTION_DIAL, Uri
													.parse("tel:" + "10000000000"));
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
								}
							}).setNegativeButton("我知道了",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {

								}
							}).create().show();
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}

	/**
	 * Restores the original ICCID. The cursor is moved to the end only when there is text to place
	 * it after.
	 */
	public void reset(View view) {
		iccid.setText(originalICCID);
		if (!TextUtils.isEmpty(originalICCID)) {
			iccid.setSelection(originalICCID.length());
		}
	}

	/**
	 * Each call flips edit mode. Entering edit mode focuses the field, puts the cursor at the end
	 * and asks for the soft keyboard.
	 */
	public void modify(View view) {
		iccid.setEnabled(!iccid.isEnabled());
		if (iccid.isEnabled()) {
			modify.setText("完成");
			iccid.setFocusable(true);
			iccid.setFocusableInTouchMode(true);
			iccid.requestFocus();
			iccid.setSelection(iccid.getText().length());
			InputMethodManager inputManager = (InputMethodManager) iccid
					.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

			inputManager.showSoftInput(iccid, 0);
		} else {
			// Only the length is checked, not which characters are used. With 19 characters the
			// disable is undone and the label stays 完成. With exactly 20 the field stays locked and
			// the label becomes 修改.
			if (iccid.getText().length() != 20) {
				iccid.setEnabled(iccid.isEnabled() ? false : true);
				ToastUtil.showInfoToast(this, "请输入20位数字及字母组成ICCID",
						ToastUtil.Position.TOP);
				modify.setText("完成");
			} else {
				modify.setText("修改");
			}
		}
	}

	/**
	 * A bind request carrying the ICCID is sent only when the field is locked (edit mode finished)
	 * and holds exactly 20 characters. Otherwise one of two toasts tells the user which button to
	 * press.
	 */
	public void next(View view) {
		if (iccid.isEnabled()) {
			ToastUtil.showInfoToast(this, "请点击“完成”按钮进行确认",
					ToastUtil.Position.TOP);
		} else if (!TextUtils.isEmpty(iccid.getText()) &&
				iccid.getText().length() == 20) {
			// Two bind parameters are passed as null; the reply is handled by bindUeListener.
			CGAppClient.bindUe(ICCIDModifyActivity.this,
					mCarWizardUser.getmUserKey(), mSn, null, null,
					iccid.getText().toString(), bindUeListener);
		} else {
			ToastUtil.showInfoToast(this, "请点击“修改”按钮输入正确的20位SIM卡ICCID",
					ToastUtil.Position.TOP);
		}
	}

	@Override
	public void onEvent(MyEvent event) {
		super.onEvent(event);
		// Type 4 with action 7 reloads the stored user, so the retry uses its current key. It then
		// reruns next, which resends the bind only if the field is still locked with 20
		// characters.
		if (event.getType() == 4) {
			switch (event.getActionID()) {
				case 7:
					mCarWizardUser = CarWizardDBHelper.getInstance()
							.getCarWizardUserFromTable();
					next(null);
					break;

				default:
					break;
			}
		}
	}

	private ActionProcessButton mNextStep;

	/**
	 * Progress 0 is the idle look and 1 the spinning one. Because this also enables iccid, next
	 * treats the field as being in edit mode after any re-enable until modify is pressed.
	 */
	private void setWidgetState(boolean enable) {
		if (enable) {
			mNextStep.setProgress(0);// 初始
		} else {
			mNextStep.setProgress(1);// 转圈
		}
		mNextStep.setEnabled(enable);
		iccid.setEnabled(enable);
		modify.setEnabled(enable);
	}

	private MaterialDialog mProgressDialog = null;

	/**
	 * Shows a cancelable, indeterminate progress dialog. cancelDialog and onActivityResult cancel
	 * it only if one was created.
	 */
	void dialog() {
		mProgressDialog = new MaterialDialog.Builder(this)
				.content(getString(R.string.order_wait))
				.progress(true, 0)
				.cancelable(true)
				.show();
	}

	void cancelDialog() {
		if (null != mProgressDialog)
			mProgressDialog.cancel();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (null != mProgressDialog)
			mProgressDialog.cancel();
		// Only ADD_DEVICE with RESULT_OK is passed back to the caller. Any other result leaves
		// this screen open.
		switch (requestCode) {
			case ADD_DEVICE:
				if (RESULT_OK == resultCode) {
					setResult(RESULT_OK);
					finish();
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Only onDoubleTap changes state. The other callbacks log and return the default result.
	 */
	class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			Logger.i("onDoubleTap");
			// Enables the field directly without going through modify, so the modify label is not
			// updated. Hiding the overlay lets later touches reach the field.
			iccid.setEnabled(true);
			iccid.setFocusable(true);
			iccid.setFocusableInTouchMode(true);
			iccid.requestFocus();
			iccid.setSelection(iccid.getText().length());
			InputMethodManager inputManager = (InputMethodManager) iccid
					.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

			inputManager.showSoftInput(iccid, 0);
			iccid_enable_view.setVisibility(View.GONE);
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onDown(MotionEvent e) {
			Logger.i("onDown");
			return super.onDown(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			Logger.i("onFling:velocityX = " + velocityX + " velocityY"
					+ velocityY);
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public void onLongPress(MotionEvent e) {
			Logger.i("onLongPress");
			super.onLongPress(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			Logger.i("onScroll:distanceX = " + distanceX + " distanceY = "
					+ distanceY);
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Logger.i("onSingleTapUp");
			return super.onSingleTapUp(e);
		}
	}
}
