/*
 * Shows a QR code for either the app or a specific car, chosen by the SHARE_TYPE int extra.
 * onCreate picks the QR text and sets up the screen through initAppShare or initCarShare, then
 * renders the code with AndroidTool.generateQRCode. For car sharing, initCarShare also configures
 * the social share service with text built from the car's serial. The clickable text then opens
 * the share panel through onClick. mController is set only on the car path, and onClick uses it
 * only when shareType is SHARE_CAR.
 */
package com.tallefen.car.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallefen.car.model.CGDevice;
import com.tallefen.car.util.AndroidTool;
import com.tallefen.car.util.ToastUtil;
import com.dalbetia.car.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.EmailHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

public class ShareActivity extends BaseActivity implements View.OnClickListener
{
    public final static int DEFAULT_VALUE = 0x00000000;

    public final static int SHARE_APP = 0x00000001;

    public final static int SHARE_CAR = 0x00000002;

    public final static String SHARE_TYPE = "SHARE_TYPE";

    public final static String URL = "http://www.vendor.example";

    private ImageView qrCodeImg;

    private TextView scanTipsText;

    private TextView clickAbleText;
    
    private int shareType;

    private UMSocialService mController;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        setUpActionBar();
        scanTipsText = (TextView)findViewById(R.id.scanTips);
        clickAbleText = (TextView)findViewById(R.id.clickAbleText);
        clickAbleText.setOnClickListener(this);
        String qrCodeString = "";
        // A missing extra falls back to DEFAULT_VALUE, which shows an error toast and finishes.
        shareType = getIntent().getIntExtra(ShareActivity.SHARE_TYPE, ShareActivity.DEFAULT_VALUE);
        switch(shareType)
        {
        case SHARE_APP:
            qrCodeString = URL;
            initAppShare();
            break;
        case SHARE_CAR:
            // Car sharing needs the CGDevice extra. Its getSpiritSn value is both the QR content
            // and the serial placed in the share text.
            CGDevice mDevice = (CGDevice) getIntent().getSerializableExtra("CarWizardMessageObj");
            qrCodeString = mDevice.getSpiritSn();
            initCarShare(mDevice.getSpiritSn());
            break;
        case DEFAULT_VALUE:
            ToastUtil.showErrorToast(this, "分享类型错误", ToastUtil.Position.TOP);
            finish();
            break;
        }
        Bitmap qrCodeBitmap = AndroidTool.generateQRCode(this, qrCodeString);
        qrCodeImg = (ImageView)findViewById(R.id.qrCodeImg);
        qrCodeImg.setImageBitmap(qrCodeBitmap);
    }

    /**
     * App sharing shows only the QR code, so the clickable share text is hidden.
     */
    private void initAppShare()
    {
        setTitle("分享");
        scanTipsText.setText(getString(R.string.share_tip));
        clickAbleText.setVisibility(View.GONE);
    }

    private void initCarShare(String ueSn)
    {
        setTitle("分享我的爱车");
        scanTipsText.setText(getString(R.string.share_car_tip));
        clickAbleText.setVisibility(View.VISIBLE);
        mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        mController.setShareContent(getString(R.string.share_social_tip, ueSn, URL));
        // Removes the listed platforms from the share panel before the WeChat, SMS and email
        // handlers are registered below.
        mController.getConfig().removePlatform(SHARE_MEDIA.QQ,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QZONE,SHARE_MEDIA.SINA,SHARE_MEDIA.TENCENT);
        // The WeChat handler's app id and secret are read from the app's manifest metadata through
        // AndroidTool.
        String WX_APP_ID = AndroidTool.getAppMetaDataString(this, "WX_APP_ID");
        String WX_APP_SECRET = AndroidTool.getAppMetaDataString(this, "WX_APP_SECRET");
        UMWXHandler wxHandler = new UMWXHandler(this, WX_APP_ID,WX_APP_SECRET);
        wxHandler.addToSocialSDK();
        SmsHandler smsHandler = new SmsHandler();
        smsHandler.addToSocialSDK();
        EmailHandler emailHandler = new EmailHandler();
        emailHandler.addToSocialSDK();
    }

    @Override
    public void onClick(View v)
    {
        switch(shareType)
        {
        case SHARE_APP:
            break;
        case SHARE_CAR:
            // Opens the share panel configured in initCarShare; the app and default types ignore
            // clicks.
            mController.openShare(this, false);
            break;
        case DEFAULT_VALUE:
            break;
        }
    }
    
    @Override
    public boolean onSupportNavigateUp()
    {
        finish();
        return true;
    }

    private void setUpActionBar()
    {
        // Shows the up arrow, which onSupportNavigateUp handles by finishing.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }
}
