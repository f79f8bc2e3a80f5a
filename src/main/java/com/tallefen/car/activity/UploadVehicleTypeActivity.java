/*
 * Lets the user upload a vehicle type built from a parameter plan passed in the launching intent,
 * together with a chosen firm, a model year and an optional cropped picture. On creation it reads
 * the plan and the stored user, fills the year spinner from resources and requests the firm list,
 * whose response fills the firm spinner. A picture comes from the camera or the gallery, goes
 * through a square crop, and the crop output becomes imgUri. Pressing upload validates the name,
 * both spinners and the plan's parameters, then sends everything and finishes with RESULT_OK once
 * the server answers with state 0.
 */
package com.tallefen.car.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dd.processbutton.iml.ActionProcessButton;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.BaseResponse;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.Firm;
import com.tallefen.car.model.FirmResponse;
import com.tallefen.car.model.ParamsPlan;
import com.tallefen.car.model.VTParamsRK410Config;
import com.tallefen.car.util.FileUtils;
import com.tallefen.car.util.GsonTools;
import com.tallefen.car.util.ToastUtil;
import com.dalbetia.car.R;
import com.soundcloud.android.crop.Crop;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class UploadVehicleTypeActivity extends BaseActivity implements View.OnClickListener
{
    private CircleImageView vehicle_type_imageview;
    private ActionProcessButton uploadBtn;
    private Spinner firmSpinner;
    private Spinner vehicleYearSpinner;
    private TextView vehicle_type_name_text;

    private LinearLayout firm_layout;
    private LinearLayout vehicle_year_layout;

    private LinearLayout head_icon_layout;

    private CGDevice mDevice;
    /**
     * Locally stored user; its key is sent with both the firm-list request and the upload request.
     */
    private CarWizardUser mCarWizardUser;

    /**
     * Result of a successful crop, shown in the round image view; it stays null until a crop
     * succeeds, and while null the upload sends no image file.
     */
    private Uri imgUri;
    /**
     * Request code for the camera intent, matched in onActivityResult to start cropping the
     * captured photo.
     */
    private final static int REQUEST_CODE_CAMERA = 117;
    /**
     * Target file the camera writes its photo to; because the camera result intent is never read,
     * this same Uri is what gets handed to beginCrop afterwards.
     */
    private Uri cameraImgUri;
    /**
     * Firms from the server, in the same order as the firm spinner minus its leading placeholder
     * entry; null until the firm request succeeds with state 0.
     */
    private List<Firm> firmList;

    /**
     * Plan from the launching intent; its name becomes the vehicle type name and its JSON is
     * parsed into the parameters that are uploaded. It must be present, because onCreate calls
     * getName on it without a null check.
     */
    private ParamsPlan paramsPlan;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        setContentView(R.layout.activity_upload_vehicle_type);

        mDevice = (CGDevice) getIntent().getSerializableExtra("CarWizardMessageObj");
        // Both extras are read by key; a missing plan extra leaves paramsPlan null and makes the
        // setText call below throw.
        paramsPlan = (ParamsPlan) getIntent().getSerializableExtra("RK410_PARAMS");
        mCarWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();

        firmSpinner = (Spinner) findViewById(R.id.firmSpinner);

        vehicleYearSpinner = (Spinner) findViewById(R.id.vehicleYearSpinner);

        vehicle_type_name_text = (TextView) findViewById(R.id.vehicle_type_name_text);

        firm_layout = (LinearLayout) findViewById(R.id.firm_layout);
        vehicle_year_layout = (LinearLayout) findViewById(R.id.vehicle_year_layout);

        head_icon_layout = (LinearLayout)findViewById(R.id.head_icon_layout);

        vehicle_type_imageview = (CircleImageView)findViewById(R.id.vehicle_type_imageview);

        firm_layout.setOnClickListener(this);
        vehicle_year_layout.setOnClickListener(this);
        head_icon_layout.setOnClickListener(this);

        // The name is taken from the plan and is not edited on this screen, so the empty-name
        // check in onClick only fails when the plan itself has no name.
        vehicle_type_name_text.setText(paramsPlan.getName());

        uploadBtn = (ActionProcessButton) findViewById(R.id.upload_btn);
        // ENDLESS mode makes the button show an indefinite animation instead of a percentage;
        // setWidgetState switches it on and off around the upload request.
        uploadBtn.setMode(ActionProcessButton.Mode.ENDLESS);
        uploadBtn.setColorScheme(getResources().getColor(R.color.gplus_color_4),
                getResources().getColor(R.color.gplus_color_3),
                getResources().getColor(R.color.gplus_color_2),
                getResources().getColor(R.color.gplus_color_1)
        );
        uploadBtn.setOnClickListener(this);

        firmSpinner.setOnItemSelectedListener(firmItemSelectedLister);


        // The year choices come from a string array resource; onClick treats position 0 of this
        // list as no choice and sends the selected item text itself as the year.
        ArrayAdapter<String> vehicleYearAdapter = new ArrayAdapter<String>(
                this,
                R.layout.yibiao_type_spinner_item,
                R.id.text1,
                getResources().getStringArray(R.array.selected_year));
        vehicleYearSpinner.setAdapter(vehicleYearAdapter);
        vehicleYearSpinner.setOnItemSelectedListener(vehicleYearItemSelectedLister);


        // Asynchronous; until the response arrives the firm spinner has no adapter, so its
        // selected position is -1 and the upload check rejects any attempt.
        CGAppClient.getAllFirm(this, mCarWizardUser.getmUserKey(), getAllFirmResponseHandler);


        // Prepares the camera target file up front; if creating it fails here, the camera option
        // in the dialog tries again before giving up.
        cameraImgUri=getImgUri();
        cameraImgUri = getImgUri();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.head_icon_layout:
                // The dialog's item index picks the source: 0 launches the camera and 1 the
                // gallery picker, so the order of the label array must match these cases.
                new MaterialDialog.Builder(this)
                        .title(getString(R.string.upload_head_img))
                        .items(R.array.upload_img_dialog_lable)
                        .itemsCallback(new MaterialDialog.ListCallback()
                        {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text)
                            {
                                switch (which)
                                {
                                    case 0:
                                        // Retry, since getImgUri returns null when the file could
                                        // not be created earlier.
                                        if (cameraImgUri == null)
                                        {
                                            cameraImgUri = getImgUri();
                                        }
                                        // Still no file: a toast is shown and the camera is not
                                        // started, because it would have nowhere to write the
                                        // photo.
                                        if (cameraImgUri == null)
                                        {
                                            ToastUtil.showInfoToast(UploadVehicleTypeActivity.this, "无法创建图片文件", ToastUtil.Position.TOP);
                                            break;
                                        }
                                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        // With EXTRA_OUTPUT the camera saves the full-size photo
                                        // to that file instead of returning data in the result
                                        // intent.
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImgUri);
                                        startActivityForResult(intent, REQUEST_CODE_CAMERA);
                                        break;
                                    case 1:
                                        // The crop library's picker returns its result under
                                        // Crop.REQUEST_PICK, which onActivityResult routes to
                                        // beginCrop.
                                        Crop.pickImage(UploadVehicleTypeActivity.this);
                                        break;
                                }
                            }
                        })
                        .show();
                break;
            case R.id.firm_layout:
                // Clicking anywhere on the row opens the spinner's dropdown, so the whole row acts
                // as the spinner.
                firmSpinner.performClick();
                break;
            case R.id.vehicle_year_layout:
                vehicleYearSpinner.performClick();
                break;
            case R.id.upload_btn:
                if (TextUtils.isEmpty(vehicle_type_name_text.getText().toString()))
                {
                    ToastUtil.showInfoToast(UploadVehicleTypeActivity.this, "车型不能为空", ToastUtil.Position.TOP);
                    return;
                }
                // initFirmSpinner puts a placeholder at position 0, so position 0 also means no
                // firm has been chosen.
                int firmPosition = firmSpinner.getSelectedItemPosition();
                // position is -1 while no firm list has been loaded
                if (firmPosition <= 0)
                {
                    ToastUtil.showInfoToast(UploadVehicleTypeActivity.this, "请选择厂商", ToastUtil.Position.TOP);
                    return;
                }
                int vyPosition = vehicleYearSpinner.getSelectedItemPosition();
                if (vyPosition == 0)
                {
                    ToastUtil.showInfoToast(UploadVehicleTypeActivity.this, "请选择车型年代", ToastUtil.Position.TOP);
                    return;
                }
                // The plan's JSON is parsed into a fresh config object on every press, so nothing
                // from a previous attempt carries over.
                String json = paramsPlan.getJson();
                VTParamsRK410Config vtParamsRK410 = GsonTools.getPerson(json, VTParamsRK410Config.class);
                //合并下车型参数
                vtParamsRK410.combinVehicleType();
                // True signals a problem; the matching toast has already been shown, so the branch
                // below simply skips the request.
                boolean paramsError = checkVehicleTypeParams(vtParamsRK410);

                if (!paramsError)
                {
                    File imgFile = null;
                    if(imgUri!=null)
                    {
                        // The crop output is a file Uri, so its path names the cropped image on
                        // disk.
                        imgFile = new File(imgUri.getPath());
                    }
                    // Spinner positions are one ahead of firmList because of the placeholder; for
                    // example spinner position 3 maps to firmList index 2.
                    Firm firm = firmList.get(firmPosition - 1);
                    // The year is sent as the displayed spinner text, the name as shown in the
                    // title view, and the literal "4" is passed through unchanged alongside the
                    // firm id.
                    CGAppClient.AddCarType(UploadVehicleTypeActivity.this, mCarWizardUser.getmUserKey(), vtParamsRK410.convertVehicleType2Map(), imgFile, vehicle_type_name_text.getText().toString(), (String) vehicleYearSpinner.getSelectedItem(), "4", firm.getId(), new HttpResponseHandler<BaseResponse>()
                    {
                        @Override
                        public void onStart()
                        {
                            // Starts the button's progress animation while the request runs.
                            setWidgetState(false);

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, BaseResponse errorResponse)
                        {
                            // Every outcome resets the button first, so a failed upload can be
                            // retried.
                            setWidgetState(true);
                            ToastUtil.showInfoToast(UploadVehicleTypeActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);

                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString, BaseResponse response)
                        {
                            // Reset happens before inspecting the response, so all success
                            // branches leave the button in its normal state.
                            setWidgetState(true);
                            if (null != response)
                            {
                                if (response.getState() == 0)
                                {
                                    ToastUtil.showInfoToast(UploadVehicleTypeActivity.this, "上传车型成功", ToastUtil.Position.TOP);
                                    // The result is set before finish so the launching screen
                                    // receives RESULT_OK and can react to the new vehicle type.
                                    setResult(RESULT_OK);
                                    finish();
                                }
                                else
                                {
                                    // A server message is preferred; the generic network text is
                                    // only a fallback when the message is empty.
                                    if (!TextUtils.isEmpty(response.getMessage()))
                                    {
                                        ToastUtil.showInfoToast(UploadVehicleTypeActivity.this, response.getMessage(), ToastUtil.Position.TOP);
                                    }
                                    else
                                    {
                                        ToastUtil.showInfoToast(UploadVehicleTypeActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                                    }
                                }
                            }
                            else
                            {
                                ToastUtil.showInfoToast(UploadVehicleTypeActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                            }

                        }
                    });


                }
                break;
        }
    }

    /**
     * Both spinner listeners do nothing; onClick reads the current selections directly at upload
     * time.
     */
    private AdapterView.OnItemSelectedListener firmItemSelectedLister = new AdapterView.OnItemSelectedListener()
    {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
        {

        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView)
        {

        }
    };

    private AdapterView.OnItemSelectedListener vehicleYearItemSelectedLister = new AdapterView.OnItemSelectedListener()
    {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
        {

        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView)
        {

        }
    };

    /**
     * Returns true when the value is a problem, meaning empty or not exactly three colon-separated
     * parts; for example "30:20:10" splits into 3 parts and returns false, while "30:20" or an
     * empty value returns true.
     */
    private boolean checkSuduParams(String speed)
    {
        if (!TextUtils.isEmpty(speed))
        {
            String[] speedArray = speed.split(":");
            if (speedArray.length == 3)
            {
                return false;
            }
            else
            {
                return true;
            }
        }
        return true;
    }

    /**
     * Checks the fields in a fixed order and stops at the first one that is missing, showing only
     * that field's toast; returns true if any check failed and false when all pass. Reordering the
     * branches changes which message the user sees first.
     */
    private boolean checkVehicleTypeParams(VTParamsRK410Config vtParamsRK410)
    {
        boolean error = false;
        if (TextUtils.isEmpty(vtParamsRK410.getHighestSpeed()))
        {
            ToastUtil.showInfoToast(UploadVehicleTypeActivity.this, "最高限速不能为空", ToastUtil.Position.TOP);
            error = true;
        }
        else if (checkSuduParams(vtParamsRK410.getPushSpeed()))
        {
            ToastUtil.showInfoToast(UploadVehicleTypeActivity.this, "推车速度(最高档:普通档:最低档)不能为空", ToastUtil.Position.TOP);
            error = true;
        }
        else if (checkSuduParams(vtParamsRK410.getBackSpeed()))
        {
            ToastUtil.showInfoToast(UploadVehicleTypeActivity.this, "倒车速度(最高档:普通档:最低档)不能为空", ToastUtil.Position.TOP);
            error = true;
        }
        else if (TextUtils.isEmpty(vtParamsRK410.getRepairSpeed()))
        {
            ToastUtil.showInfoToast(UploadVehicleTypeActivity.this, "一键修复速度不能为空", ToastUtil.Position.TOP);
            error = true;
        }
        else if (TextUtils.isEmpty(vtParamsRK410.getMileageSwitch()))
        {
            ToastUtil.showInfoToast(UploadVehicleTypeActivity.this, "剩余里程显示开关不能为空", ToastUtil.Position.TOP);
            error = true;
        }
        else if (TextUtils.isEmpty(vtParamsRK410.getGearsNum()))
        {
            ToastUtil.showInfoToast(UploadVehicleTypeActivity.this, "支持档位个数不能为空", ToastUtil.Position.TOP);
            error = true;
        }
        else if (TextUtils.isEmpty(vtParamsRK410.getGearsName()))
        {
            ToastUtil.showInfoToast(UploadVehicleTypeActivity.this, "档位名称不能为空", ToastUtil.Position.TOP);
            error = true;
        }
        else if (TextUtils.isEmpty(vtParamsRK410.getGearsParameter()))
        {
            ToastUtil.showInfoToast(UploadVehicleTypeActivity.this, "档位参数不能为空", ToastUtil.Position.TOP);
            error = true;
        }
        else if (TextUtils.isEmpty(vtParamsRK410.getTurbo()))
        {
            ToastUtil.showInfoToast(UploadVehicleTypeActivity.this, "云动力不能为空", ToastUtil.Position.TOP);
            error = true;
        }
        else if (TextUtils.isEmpty(vtParamsRK410.getShakeLevel()))
        {
            ToastUtil.showInfoToast(UploadVehicleTypeActivity.this, "震动级别不能为空", ToastUtil.Position.TOP);
            error = true;
        }
        else if (TextUtils.isEmpty(vtParamsRK410.getShakeAlarmType()))
        {
            ToastUtil.showInfoToast(UploadVehicleTypeActivity.this, "震动告警方式不能为空", ToastUtil.Position.TOP);
            error = true;
        }
        else if (TextUtils.isEmpty(vtParamsRK410.getLcdDisplayType()))
        {
            ToastUtil.showInfoToast(UploadVehicleTypeActivity.this, "液晶显示方式不能为空", ToastUtil.Position.TOP);
            error = true;
        }
        else if (TextUtils.isEmpty(vtParamsRK410.getAutoHold()))
        {
            ToastUtil.showInfoToast(UploadVehicleTypeActivity.this, "自动驻车不能为空", ToastUtil.Position.TOP);
            error = true;
        }
        else if (TextUtils.isEmpty(vtParamsRK410.getAutoFortify()))
        {
            ToastUtil.showInfoToast(UploadVehicleTypeActivity.this, "自动设防不能为空", ToastUtil.Position.TOP);
            error = true;
        }
        else if (TextUtils.isEmpty(vtParamsRK410.getPwmSwitchTime()))
        {
            ToastUtil.showInfoToast(UploadVehicleTypeActivity.this, "PWM开关时间不能为空", ToastUtil.Position.TOP);
            error = true;
        }
        else if (TextUtils.isEmpty(vtParamsRK410.getPwmDeadzoneTime()))
        {
            ToastUtil.showInfoToast(UploadVehicleTypeActivity.this, "PWM死区时间不能为空", ToastUtil.Position.TOP);
            error = true;
        }
        else if (TextUtils.isEmpty(vtParamsRK410.getMotorHallAngle()))
        {
            ToastUtil.showInfoToast(UploadVehicleTypeActivity.this, "电机霍尔角度不能为空", ToastUtil.Position.TOP);
            error = true;
        }
        else if (TextUtils.isEmpty(vtParamsRK410.getMotorPhaseSequence()))
        {
            ToastUtil.showInfoToast(UploadVehicleTypeActivity.this, "电机相序不能为空", ToastUtil.Position.TOP);
            error = true;
        }
        else if (TextUtils.isEmpty(vtParamsRK410.getMotorMaxElectric()))
        {
            ToastUtil.showInfoToast(UploadVehicleTypeActivity.this, "最大限流不能为空", ToastUtil.Position.TOP);
            error = true;
        }
        else if (TextUtils.isEmpty(vtParamsRK410.getBatteryNominalVoltage()))
        {
            ToastUtil.showInfoToast(UploadVehicleTypeActivity.this, "电池额定电压不能为空", ToastUtil.Position.TOP);
            error = true;
        }
        else if (TextUtils.isEmpty(vtParamsRK410.getBatteryRatedCapacity()))
        {
            ToastUtil.showInfoToast(UploadVehicleTypeActivity.this, "电池额定容量不能为空", ToastUtil.Position.TOP);
            error = true;
        }
        else if (TextUtils.isEmpty(vtParamsRK410.getLockSwitch()))
        {
            ToastUtil.showInfoToast(UploadVehicleTypeActivity.this, "锁开关不能为空", ToastUtil.Position.TOP);
            error = true;
        }
        else if (TextUtils.isEmpty(String.valueOf(vtParamsRK410.getAlarmSwitch())))
        {
            ToastUtil.showInfoToast(UploadVehicleTypeActivity.this, "静音防盗开关不能为空", ToastUtil.Position.TOP);
            error = true;
        }
        else if (TextUtils.isEmpty(vtParamsRK410.getDefaultCrusingDis()))
        {
            ToastUtil.showInfoToast(UploadVehicleTypeActivity.this, "缺省续航里程不能为空", ToastUtil.Position.TOP);
            error = true;
        }
        else if (TextUtils.isEmpty(vtParamsRK410.getCrusiseDisCpsParameter()))
        {
            ToastUtil.showInfoToast(UploadVehicleTypeActivity.this, "续航里程补偿参数不能为空", ToastUtil.Position.TOP);
            error = true;
        }
        else if (TextUtils.isEmpty(vtParamsRK410.getPolepairs()))
        {
            ToastUtil.showInfoToast(UploadVehicleTypeActivity.this, "极对数不能为空", ToastUtil.Position.TOP);
            error = true;
        }
        else if (TextUtils.isEmpty(vtParamsRK410.getWheelSize()))
        {
            ToastUtil.showInfoToast(UploadVehicleTypeActivity.this, "电机轮径不能为空", ToastUtil.Position.TOP);
            error = true;
        }
        else if (TextUtils.isEmpty(vtParamsRK410.getBatteryNum()))
        {
            ToastUtil.showInfoToast(UploadVehicleTypeActivity.this, "电瓶数量不能为空", ToastUtil.Position.TOP);
            error = true;
        }
        else if (TextUtils.isEmpty(vtParamsRK410.getDischargeCoefficient()))
        {
            ToastUtil.showInfoToast(UploadVehicleTypeActivity.this, "放电系数不能为空", ToastUtil.Position.TOP);
            error = true;
        }
        else if (TextUtils.isEmpty(vtParamsRK410.getBatteryAttenuationCoefficient()))
        {
            ToastUtil.showInfoToast(UploadVehicleTypeActivity.this, "电池衰减系数不能为空", ToastUtil.Position.TOP);
            error = true;
        }
        else if (TextUtils.isEmpty(vtParamsRK410.getTemperatureCoefficient()))
        {
            ToastUtil.showInfoToast(UploadVehicleTypeActivity.this, "温度系数不能为空", ToastUtil.Position.TOP);
            error = true;
        }
        else if (TextUtils.isEmpty(vtParamsRK410.getEmptyUpperlimitVoltage()))
        {
            ToastUtil.showInfoToast(UploadVehicleTypeActivity.this, "空载时上限电压不能为空", ToastUtil.Position.TOP);
            error = true;
        }
        else if (TextUtils.isEmpty(vtParamsRK410.getEmptyLowerlimitVoltage()))
        {
            ToastUtil.showInfoToast(UploadVehicleTypeActivity.this, "空载时下限电压不能为空", ToastUtil.Position.TOP);
            error = true;
        }
        else if (TextUtils.isEmpty(vtParamsRK410.getEmptyWarnVoltage()))
        {
            ToastUtil.showInfoToast(UploadVehicleTypeActivity.this, "空载时告警电压不能为空", ToastUtil.Position.TOP);
            error = true;
        }
        else if (TextUtils.isEmpty(vtParamsRK410.getMotorForward()))
        {
            ToastUtil.showInfoToast(UploadVehicleTypeActivity.this, "正转参数不能为空", ToastUtil.Position.TOP);
            error = true;
        }
        else if (TextUtils.isEmpty(vtParamsRK410.getSpeedLimitSwitch()))
        {
            ToastUtil.showInfoToast(UploadVehicleTypeActivity.this, "国标限速开关不能为空", ToastUtil.Position.TOP);
            error = true;
        }
        else if (TextUtils.isEmpty(vtParamsRK410.getDefaultPwmSpeedLimit()))
        {
            ToastUtil.showInfoToast(UploadVehicleTypeActivity.this, "国标限速PWM缺省值不能为空", ToastUtil.Position.TOP);
            error = true;
        }
        else if(TextUtils.isEmpty(vtParamsRK410.getHornVolume()))
        {
        	ToastUtil.showInfoToast(UploadVehicleTypeActivity.this, "喇叭音量大小不能为空", ToastUtil.Position.TOP);
        	error = true;
        }
        // False here means every branch was skipped and all listed fields are present.
        return error;
    }


    /**
     * 开始裁剪
     * @param source 原始图片
     */
    private void beginCrop(Uri source) {
        // The crop output always goes to the same file in the app cache, so each new crop
        // overwrites the previous one.
        Uri destination = Uri.fromFile(new File(getCacheDir(), "vtcropped.jpg"));
        // Crops to a square of at most 125 by 125 pixels; the result arrives in onActivityResult
        // under Crop.REQUEST_CROP.
        Crop.of(source, destination).withMaxSize(125, 125).asSquare().start(this);
    }

    /**
     * 处理裁切
     * @param resultCode Result code
     * @param result Intent
     */
    private void handleCrop(int resultCode, Intent result) {
        // Only a successful crop replaces imgUri; a cancelled crop keeps whatever image was chosen
        // before.
        if (resultCode == RESULT_OK) {
            imgUri = Crop.getOutput(result);
            // The crop output Uri is the same every time, and ImageView ignores setImageURI with
            // an unchanged Uri; clearing the drawable first forces the new file to be loaded.
            vehicle_type_imageview.setImageDrawable(null);
            vehicle_type_imageview.setImageURI(imgUri);
        } else if (resultCode == Crop.RESULT_ERROR) {
            // Crop errors are reported with the library's own error message.
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 得到图像存储路径Uri
     */
    public Uri getImgUri() {
        // Returns a file Uri for the camera target, or null when creating the file throws
        // IOException.
        File file = null;
        Uri uri = null;
        try {
            FileUtils fileUtils = new FileUtils();
            file = fileUtils.creatSDFile("vehicle_type_img.jpg");
            uri = Uri.fromFile(file);
        } catch (IOException e) {
            // The exception is only logged, so callers must check the returned Uri for null.
            e.printStackTrace();
        }

        return uri;
    }


    private HttpResponseHandler<FirmResponse> getAllFirmResponseHandler = new HttpResponseHandler<FirmResponse>()
    {
        @Override
        public void onStart()
        {
            // A progress dialog blocks the screen until the firm list request ends in either
            // callback.
            showProgressDialog("加载厂商中...");
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, FirmResponse errorResponse)
        {
            ToastUtil.showErrorToast(UploadVehicleTypeActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
            // The dialog is dismissed on failure as well, otherwise it would stay on screen.
            cancelProgressDialog();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString, FirmResponse response)
        {
            // Dismissed before inspecting the response so that every branch below leaves the
            // screen usable.
            cancelProgressDialog();
            if (null != response)
            {
                if (response.getState() == 0)
                {
                    firmList = response.getData();
                    // An empty or missing list leaves the spinner without an adapter, so the
                    // upload check keeps rejecting the firm choice.
                    if (null != firmList && firmList.size() > 0)
                    {
                        initFirmSpinner();
                    }
                }
                else
                {
                    if (!TextUtils.isEmpty(response.getMessage()))
                    {
                        ToastUtil.showInfoToast(UploadVehicleTypeActivity.this, response.getMessage(), ToastUtil.Position.TOP);
                    }
                    else
                    {
                        ToastUtil.showErrorToast(UploadVehicleTypeActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                    }

                }
            }
            else
            {
                ToastUtil.showErrorToast(UploadVehicleTypeActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
            }
        }
    };


    private void initFirmSpinner()
    {
        // One extra slot holds the placeholder; for three firms the array has four entries, with
        // firm i placed at index i + 1.
        String[] firmArray = new String[firmList.size() + 1];
        for (int i = 0; i < firmList.size() + 1; i++)
        {
            if (i == 0)
            {
                firmArray[i] = "请选择";
            }
            else
            {
                firmArray[i] = firmList.get(i - 1).getBrandName();
            }
        }

        // Uses the same item layout as the year spinner so both dropdowns look alike.
        ArrayAdapter<String> firmAdapter = new ArrayAdapter<String>(
                this,
                R.layout.yibiao_type_spinner_item,
                R.id.text1,
                firmArray);
        firmSpinner.setAdapter(firmAdapter);
    }


    @Override
    public boolean onSupportNavigateUp()
    {
        // Finishing without setResult leaves the launching screen with RESULT_CANCELED.
        finish();
        return true;
    }

    private void setWidgetState(boolean enabled)
    {
        if (enabled)
        {
            // Progress 0 returns the button to its normal look; the value 1 used below starts the
            // endless animation.
            uploadBtn.setProgress(0);
        }
        else
        {
            uploadBtn.setProgress(1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // A picked gallery image is cropped straight away; a cancelled pick does nothing.
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK)
        {

            beginCrop(result.getData());
        }
        else if (requestCode == Crop.REQUEST_CROP)
        {
            // Handled for every result code so that handleCrop can both accept a success and
            // report a crop error.
            handleCrop(resultCode, result);
        }
        else if(requestCode==REQUEST_CODE_CAMERA&&resultCode==RESULT_OK)
        {
            // The camera returns no image data here, so cropping starts from the file that was
            // passed as EXTRA_OUTPUT.
            beginCrop(cameraImgUri);
        }
    }


}
