/*
 * Shows one device passed in the launching intent under "CarWizardMessageObj" and lets the user
 * edit it. Its photo, nickname and serial number are displayed, and tapping a row opens a
 * camera-or-gallery photo chooser, a rename dialog, a web info page or a delete confirmation. A
 * new photo is taken or picked, then cropped to a square, then uploaded; a rename goes straight to
 * the server. After a successful photo or name update the device list is fetched again, and
 * getUEListListener stores it in the database. Session timeouts are reported by posting a MyEvent
 * on EventBus, and other failures by toasts; every handler relies on mCGDevice and mUser being set
 * in onCreate.
 */
package com.tallefen.car.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.dao.CGDeviceDao;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.dao.DaoSession;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.BaseResponse;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.model.RespState;
import com.tallefen.car.model.UEListBean;
import com.tallefen.car.model.UpdateUeImgResponse;
import com.tallefen.car.util.AppConfig;
import com.tallefen.car.util.Common;
import com.tallefen.car.util.FileUtils;
import com.tallefen.car.util.ToastUtil;
import com.dalbetia.car.R;
import com.soundcloud.android.crop.Crop;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class UeDetailActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Matched in onActivityResult, where a successful capture is cropped from cameraImgUri rather
	 * than from the returned intent.
	 */
	private static final int REQUEST_CODE_CAMERA = 0x075;

	public static final int REQUEST_UE_DETAIL = 0x2713;

	private DisplayImageOptions options;

	private ImageView ueImageView;

	private TextView nickNameText;

	/**
	 * Fades each image URI in only the first time it is shown; the list of seen URIs is static, so
	 * it spans instances until onDestroy clears it.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	private CarWizardUser mUser;


	private CGDevice mCGDevice;

	/**
	 * The file the camera writes its photo to, which later becomes the crop source; null when the
	 * file could not be created.
	 */
	private Uri cameraImgUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ue_detail);
		// The extras must be present and hold a CGDevice under this key, otherwise onCreate
		// throws.
		mCGDevice = (CGDevice) getIntent().getExtras().getSerializable(
				"CarWizardMessageObj");
		// mUser supplies the session key for the requests made from this screen; onEvent reloads
		// it.
		mUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();

		setUpActionBar();

		ueImageView = (CircleImageView) findViewById(R.id.uedetail_imageview);

		nickNameText = (TextView) findViewById(R.id.nick_name_text);

		findViewById(R.id.yunLayout).setOnClickListener(this);
		findViewById(R.id.head_icon_layout).setOnClickListener(this);
		findViewById(R.id.nick_name_layout).setOnClickListener(this);
		findViewById(R.id.delete_layout).setOnClickListener(this);

		((TextView)findViewById(R.id.sn_text)).setText(mCGDevice.getSpiritSn());

		// Created once here; the camera option retries when this is null.
		cameraImgUri = getImgUri();

		// The head placeholder covers loading, an empty URL and failure; memory and disk caching
		// are both on, which is why a successful upload clears both caches.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_head)
				.showImageForEmptyUri(R.drawable.ic_head)
				.showImageOnFail(R.drawable.ic_head)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).build();

		init();
	}

	private void init() {
		// With an empty photo URL no load starts and the image view keeps what the layout gives
		// it.
		if (!TextUtils.isEmpty(mCGDevice.getPhotoUrl())) {
			ImageLoader.getInstance().displayImage(mCGDevice.getPhotoUrl(),
					ueImageView, options, animateFirstListener);
		}

		// Likewise, an empty nickname leaves the label's layout text in place.
		if (!TextUtils.isEmpty(mCGDevice.getNickName())) {
			nickNameText.setText(mCGDevice.getNickName());
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}

	/**
	 * setup actionbar
	 */
	private void setUpActionBar() {
		ActionBar actionBar = getSupportActionBar();
		// set show back arrow button or not
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
	}

	/**
	 * Returns null when the file cannot be created; the camera option then tries again and, if that
	 * also fails, shows a toast instead of starting the camera.
	 */
	public Uri getImgUri() {
		Uri uri = null;
		try {
			FileUtils mFileUtils = new FileUtils();
			File f = mFileUtils.creatSDFile("ue_img.jpg");
			uri = Uri.fromFile(f);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return uri;
	}

	private void beginCrop(Uri source) {
		// A fixed cache file, so each crop overwrites the last one and every upload reads the same
		// path.
		Uri destination = Uri.fromFile(new File(getCacheDir(), "uecropped.jpg"));
		// The picked or captured image is cut to a square no larger than 125 by 125 pixels; the
		// result comes back with Crop.REQUEST_CROP.
		Crop.of(source, destination).withMaxSize(125,125).asSquare().start(this);
	}

	/**
	 * Only success and Crop.RESULT_ERROR are acted on; a cancelled crop does nothing.
	 */
	private void handleCrop(int resultCode, Intent result) {
		if (resultCode == RESULT_OK) {
			updateUEimg(Crop.getOutput(result));
		} else if (resultCode == Crop.RESULT_ERROR) {
			Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Uploads the cropped file for this device's serial number; on success the view shows the
	 * local file directly instead of reloading it from the server.
	 */
	private void updateUEimg(final Uri uri) {
		// uri is a file URI built in beginCrop, so getPath yields the local file path.
		CGAppClient.updateUEImg(this, mUser.getmUserKey(), new File(uri.getPath()),
				mCGDevice.getSpiritSn(), new HttpResponseHandler<UpdateUeImgResponse>() {
					@Override
					public void onStart() {
						showProgressDialog(getString(R.string.update_ue_img));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, String rawJsonData, UpdateUeImgResponse errorResponse) {
						cancelProgressDialog();
						ToastUtil.showErrorToast(UeDetailActivity.this,
								getString(R.string.net_exception), ToastUtil.Position.TOP);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  String rawJsonResponse, UpdateUeImgResponse response) {
						cancelProgressDialog();
						// State 0 means success; the branches below also cover a null response.
						if (response != null && response.getState() == 0) {
							// The crop URI is the same on every upload, and ImageView ignores
							// setImageURI with the URI it already holds; clearing the drawable
							// first makes it read the new file.
							ueImageView.setImageDrawable(null);
							ueImageView.setImageURI(uri);
							// Both caches are cleared so that a later display of the device's
							// photo URL is fetched again instead of being served from the copies
							// kept under options.
							ImageLoader.getInstance().clearMemoryCache();
							ImageLoader.getInstance().clearDiskCache();
							// Refreshes the stored device list; the result is only saved to the
							// database, never shown on this screen.
							CGAppClient.getUEList(UeDetailActivity.this,
									mUser.getmUserKey(), getUEListListener);
							ToastUtil.showSuccessToast(UeDetailActivity.this,
									getString(R.string.update_user_info_success),ToastUtil.Position.TOP);
						}else if(response != null && response.getState() == RespState.SESSION_TIME_OUT){
							// A session timeout is not toasted here; the event is posted on
							// EventBus for its subscribers to handle.
							MyEvent event = new MyEvent(28, 3);
							EventBus.getDefault().post(event);
						} else{
							// Fallback order: the server's message if there is one, otherwise the
							// generic network-error text, which also covers a null response.
							if(response != null && response.getMessage() != null){
								ToastUtil.showInfoToast(UeDetailActivity.this,response.getMessage(),ToastUtil.Position.TOP);
							}else {
								ToastUtil.showErrorToast(UeDetailActivity.this,
										getString(R.string.net_exception), ToastUtil.Position.TOP);
							}
						}
					}
				});
	}

	/**
	 * Sends the new name; the label changes only after the server returns state 0.
	 */
	private void updateUEName(final String nickName){
		CGAppClient.updateUeNickname(this, mUser.getmUserKey(), mCGDevice.getSpiritSn(), nickName,
				new HttpResponseHandler<BaseResponse>() {
					@Override
					public void onStart() {
						showProgressDialog(getString(R.string.update_ue_nick_name));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, String rawJsonData, BaseResponse errorResponse) {
						cancelProgressDialog();
						ToastUtil.showErrorToast(UeDetailActivity.this,
								getString(R.string.net_exception), ToastUtil.Position.TOP);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  String rawJsonResponse, BaseResponse response) {
						cancelProgressDialog();
						if (response != null && response.getState() == 0) {
							ToastUtil.showSuccessToast(UeDetailActivity.this,
									getString(R.string.update_user_info_success),ToastUtil.Position.TOP);
							nickNameText.setText(nickName);
							// The same list refresh as after a photo upload.
							CGAppClient.getUEList(UeDetailActivity.this,
									mUser.getmUserKey(), getUEListListener);
						}else if(response != null && response.getState() == RespState.SESSION_TIME_OUT){
							// The same timeout handling as the photo upload, with a different
							// event.
							MyEvent event = new MyEvent(30, 3);
							EventBus.getDefault().post(event);
						} else{
							if(response != null && response.getMessage() != null){
								ToastUtil.showInfoToast(UeDetailActivity.this,response.getMessage(),ToastUtil.Position.TOP);
							}else {
								ToastUtil.showErrorToast(UeDetailActivity.this,
										getString(R.string.net_exception), ToastUtil.Position.TOP);
							}
						}
					}
				});
	}

	/**
	 * Reloads mUser from the database on every event, so later requests use the user record stored
	 * at that moment; the switch takes no action for any type.
	 */
	@Override
	public void onEvent(MyEvent event) {
		super.onEvent(event);
		mUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
		switch (event.getType()){
			case 4:
				break;

			default:
				break;
		}
	}

	/**
	 * Dispatches on the clicked row's id; each of the four rows registered in onCreate has a case.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.head_icon_layout:
				new MaterialDialog.Builder(this)
						.title(getString(R.string.upload_head_img))
						.items(R.array.upload_img_dialog_lable)
						.itemsCallback(new MaterialDialog.ListCallback() {
							@Override
							public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
								// The index follows the order of R.array.upload_img_dialog_lable:
								// 0 takes a photo and 1 picks one from the gallery.
								switch (i){
									case 0:
										// Creating the file is retried here because it may have
										// failed in onCreate; if it fails again the camera is not
										// started.
										if (cameraImgUri == null) {
											cameraImgUri = getImgUri();
										}
										if (cameraImgUri == null) {
											ToastUtil.showInfoToast(UeDetailActivity.this, "无法创建图片文件", ToastUtil.Position.TOP);
											break;
										}
										Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
										// EXTRA_OUTPUT makes the camera save the full image to
										// cameraImgUri, which onActivityResult then crops.
										intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImgUri);
										startActivityForResult(intent, REQUEST_CODE_CAMERA);

										break;

									case 1:
										// Starts the picker with Crop.REQUEST_PICK; the chosen
										// image's URI comes back in the result data.
										Crop.pickImage(UeDetailActivity.this);
										break;

									default:
										break;
								}
							}
						})
						.show();
				break;

			case R.id.nick_name_layout:
				new MaterialDialog.Builder(this)
						.title("名称")
						.inputType(InputType.TYPE_CLASS_TEXT)
						.negativeText(getString(R.string.cancel))
						.input("", nickNameText.getText(), new MaterialDialog.InputCallback() {
							@Override
							public void onInput(MaterialDialog dialog, CharSequence input) {
								// Blank or whitespace-only input is rejected before any length or
								// format check.
								if(!TextUtils.isEmpty(input.toString().trim())){
									if(Common.isValidNickName(input.toString().trim())){
										// Validation uses the trimmed text, while the text as
										// typed is what gets sent and later shown.
										updateUEName(input.toString());
									}else{
										ToastUtil.showInfoToast(UeDetailActivity.this,
												getString(R.string.ue_nick_name_length_required), ToastUtil.Position.TOP);
									}
								} else{
									ToastUtil.showInfoToast(UeDetailActivity.this,
											"名称不能为空", ToastUtil.Position.TOP);
								}
							}
						}).show();
				break;

			case R.id.yunLayout:
				// Any nonzero isBind maps to 1 (for example, 2 gives 1), and only 0 gives 0; the
				// flag is passed in the page URL.
				int outFlag = mCGDevice.getIsBind() == 0 ? 0 : 1;
				Intent intents = new Intent();
				intents.setClass(UeDetailActivity.this, WebContentActivity.class);
				intents.putExtra("TAG_TITLE",
						getString(R.string.spirit_nickname) + "[" + mCGDevice.getSpiritSn() + "]");
				// The page receives the serial number, the user's session key and outFlag as query
				// parameters appended to AppConfig.WEB_PAGE_URL.
				intents.putExtra("TAG_URL",
						AppConfig.WEB_PAGE_URL + "ueInfo.html?sn=" + mCGDevice.getSpiritSn()
								+ "&sessionId=" + mUser.getmUserKey()+ "&outFlag=" + outFlag);
				startActivity(intents);
				break;

			case R.id.delete_layout:
					new AlertDialogWrapper.Builder(UeDetailActivity.this)
							.setTitle(getString(R.string.please_note))
							.setMessage(getString(R.string.ue_delete_tips))
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Devices of type 1 or 4 are removed through
											// DeleteBTDeviceActivity, whose OK result on request 1
											// also closes this screen; other types are deleted
											// from the server right here.
											if(mCGDevice.getType() == 1 || mCGDevice.getType() == 4){
												Intent intent = new Intent();
												intent.setClass(UeDetailActivity.this, DeleteBTDeviceActivity.class);
												Bundle bundle = new Bundle();
												bundle.putSerializable("CarWizardMessageObj",mCGDevice);
												intent.putExtras(bundle);
												startActivityForResult(intent, 1);
											}else{
												deleteUeList();
											}
											dialog.dismiss();
										}
									})
							.setNegativeButton(R.string.no,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).show();

				break;
		}
	}

	/**
	 * Deletes the device on the server, then removes its local row and finishes with RESULT_OK.
	 */
	private void deleteUeList() {
		// Reads the user from the database again rather than using mUser.
		CarWizardUser carWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
		CGAppClient.deleteUe(UeDetailActivity.this,
				carWizardUser.getmUserKey(), mCGDevice.getSpiritSn(), new HttpResponseHandler<BaseResponse>() {
					@Override
					public void onStart() {
						showProgressDialog(getString(R.string.delect_wait));
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, Throwable arg2, String arg3, BaseResponse arg4) {
						cancelProgressDialog();
						ToastUtil.showErrorToast(getApplicationContext(), getString(R.string.net_exception),ToastUtil.Position.TOP);
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2, BaseResponse response) {
						cancelProgressDialog();
						if(response != null){
							if(response.getState() == 0){
								// The local copy is deleted in its own transaction on "CGApp-db".
								// Any exception there is only logged, the database is closed in
								// the finally block, and the screen still finishes with RESULT_OK.
								DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(getApplicationContext(), "CGApp-db", null);
								SQLiteDatabase db = helper.getWritableDatabase();
								try {
									DaoMaster daoMaster = new DaoMaster(db);
									DaoSession daoSession = daoMaster.newSession();
									CGDeviceDao cgDeviceDao = daoSession.getCgDeviceDao();
									cgDeviceDao.deleteInTx(mCGDevice);
								} catch (Exception e) {
									e.printStackTrace();
								}finally{
									if(db != null)
										db.close();
								}
								EventBus.getDefault().post(new MyEvent(5));
								ToastUtil.showSuccessToast(getApplicationContext(), getString(R.string.delect_seccess),ToastUtil.Position.TOP);
								setResult(RESULT_OK);
								finish();
							}else if(response.getState() == RespState.SESSION_TIME_OUT){
								// A timeout only posts an event: no toast is shown and the screen
								// stays open.
								EventBus.getDefault().post(new MyEvent(3));
							}else{
								if(response.getMessage() != null){
									ToastUtil.showErrorToast(getApplicationContext(), response.getMessage(),ToastUtil.Position.TOP);
								}else {
									ToastUtil.showErrorToast(getApplicationContext(), getString(R.string.delect_error),ToastUtil.Position.TOP);
								}
							}
						}else {
							ToastUtil.showErrorToast(getApplicationContext(), getString(R.string.net_exception),ToastUtil.Position.TOP);
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The seen-URI list is static, so clearing it here lets the fade play again the next time
		// this screen opens.
		AnimateFirstDisplayListener.displayedImages.clear();
	}

	/**
	 * Shared by both update paths; only a response with state 0 is saved, and failures are ignored
	 * silently.
	 */
	HttpResponseHandler<UEListBean> getUEListListener = new HttpResponseHandler<UEListBean>() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, UEListBean response) {
			if (response != null && response.getState()== 0) {
				response.saveInDB(getApplicationContext());
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, UEListBean errorResponse) {

		}

		@Override
		public void onStart() {

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Set for every returned result, whichever request it answers.
		ALLOW_ENTER = true;
		// Crop.REQUEST_CROP goes to handleCrop for any result code so that crop errors can be
		// shown; the other requests act only on RESULT_OK.
		if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
			beginCrop(data.getData());
		} else if (requestCode == Crop.REQUEST_CROP) {
			handleCrop(resultCode, data);
		} else if (requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK) {
			beginCrop(cameraImgUri);
		}else if(requestCode == 1 && resultCode == RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * A URI's first completed load fades in over 100 ms and is recorded; later loads of the same
	 * URI appear without animation until the list is cleared.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so all instances share one list; contains is a linear scan.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 100);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
