/*
 * Fetches the user's profile from the server and fills in the avatar, nickname and gender from
 * third-party login data wherever the server copy is empty or default. Each accepted change is
 * written to the local database and then to the community SDK. Each field runs as its own chain of
 * asynchronous callbacks, so the three updates are independent and can finish in any order. A
 * failure at any step is dropped without notice. Local writes run in AsyncTask background work
 * through UserInfoDao. Community updates follow them: updateCommHeadImg for the avatar, and
 * updateCommUserProfile for the nickname and gender.
 */
package com.tallefen.car.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.tallefen.car.CarWizardApplication;
import com.tallefen.car.community.CommunityLoginImpl;
import com.tallefen.car.dao.UserInfoDao;
import com.tallefen.car.model.BaseResponse;
import com.tallefen.car.model.ThirdPlatformInfo;
import com.tallefen.car.model.UpdateHeadResponse;
import com.tallefen.car.model.UserInfo;
import com.tallefen.car.model.UserInfoData;
import com.tallefen.car.model.UserInfoResponse;
import com.tallefen.car.util.Common;
import com.tallefen.car.util.FileUtils;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.beans.Source;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.Response;
import com.umeng.comm.core.nets.responses.PortraitUploadResponse;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;

/**
 * 封装直接对外请求部分
 */
public class GeneralAppClient {
    /**
     * 同步个人信息：先获取信息 再与第三方比较
     *              如果本地头像、昵称（空或默认值）、性别为空且第三方信息不为空 则上传到服务器
     *
     * @param context
     * @param sessionId
     * @param comm_id
     * @param thirdPlatformInfo
     */
    public static void syncUserInfo(final Context context, final String sessionId, final String comm_id, final ThirdPlatformInfo thirdPlatformInfo) {
        // Only exceptions thrown while getUserDetail is being started are caught here; the
        // callbacks below run later, outside this try.
        try {
            CGAppClient.getUserDetail(context, sessionId, new HttpResponseHandler<UserInfoResponse>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawData, UserInfoResponse errorResponse) {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, UserInfoResponse userInfoResponse) {
                    // Nothing happens unless the state is 0 and data is present. The fetched
                    // profile is stored with saveInDB before any field is compared.
                    if (null != userInfoResponse && userInfoResponse.getState() == 0 && null != userInfoResponse.getData()) {
                        userInfoResponse.saveInDB(context);
                        UserInfo userInfo = userInfoResponse.getData();
                        //检查头像
                        final String headImgUrl = userInfo.getHeadImgUrl();
                        final String nickName = userInfo.getNickname();
                        final String gener = userInfo.getGender();

                        // The third-party avatar is used only when the server has none. The image
                        // is first downloaded into head_img.jpg, and that local file is then
                        // uploaded.
                        if (TextUtils.isEmpty(headImgUrl) && ! TextUtils.isEmpty(thirdPlatformInfo.getHeadImgUrl())) { //上传头像到服务器
                            AsyncHttpClient client = new AsyncHttpClient();
                            FileUtils fileUtils = new FileUtils();

                            try {
                                // If creatSDFile throws IOException, the catch below skips only
                                // the avatar step; the nickname and gender checks still run.
                                final File file = fileUtils.creatSDFile("head_img.jpg");
                                // FileAsyncHttpResponseHandler writes the downloaded body into the
                                // given file, so onSuccess receives that same file for the upload.
                                client.get(thirdPlatformInfo.getHeadImgUrl(), new FileAsyncHttpResponseHandler(file) {
                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                                    }

                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, File file) {
                                        // The local record later takes the URL that this upload
                                        // returns, not the third-party URL.
                                        CGAppClient.updateHeadimg(context, sessionId, file, new HttpResponseHandler<UpdateHeadResponse>() {
                                            @Override
                                            public void onStart() {
                                            }

                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawData, UpdateHeadResponse errorResponse) {
                                            }

                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, final UpdateHeadResponse response) {
                                                // A state other than 0 stops the chain: the local
                                                // record and the community avatar stay unchanged.
                                                if (null != response && response.getState() == 0) {
                                                    //更新默认的头像
                                                    new AsyncTask<Void, Void, Void>() {

                                                        @Override
                                                        protected Void doInBackground(Void... params) {
                                                            UserInfoData userInfoData = UserInfoDao.loadUserInfo(context);
                                                            // If the response has no data, the local record is
                                                            // left as it was, but onPostExecute still pushes the
                                                            // image to the community SDK.
                                                            if (response.getData() != null) {
                                                                userInfoData.setHeadImgUrl(response.getData().getHeadUrl());
                                                                UserInfoDao.updateUserInfoData(context, userInfoData);
                                                            }
                                                            return null;
                                                        }
                                                        @Override
                                                        protected void onPostExecute(Void aVoid) {
                                                            // This runs on the main thread after the background
                                                            // write. It passes the downloaded file's Uri, so the
                                                            // community avatar is the same image that was
                                                            // uploaded.
                                                            super.onPostExecute(aVoid);
                                                            //更新友盟社区的头像
                                                            updateCommHeadImg(context, Uri.fromFile(file));
                                                        }
                                                    }.execute();
                                                }
                                            }
                                        });
                                    }
                                });
                            } catch (IOException IOE) {
                            }
                        }

                        //上传昵称，本地昵称为空或默认值时
                        if ((TextUtils.isEmpty(nickName) || Common.isDefaultNickName(nickName)) && ! TextUtils.isEmpty(thirdPlatformInfo.getNickName()) && Common.checkNameLength(thirdPlatformInfo.getNickName())) {
                            // Besides an empty or default local name, the third-party name must be
                            // non-empty and pass Common.checkNameLength; otherwise no request is
                            // sent and the server name is kept.
                            CGAppClient.updateNickname(context, sessionId, thirdPlatformInfo.getNickName(), new HttpResponseHandler<BaseResponse>() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawData, BaseResponse errorResponse) {
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResponse response) {
                                    if (null != response && response.getState() == 0) {
                                        //更新本地的昵称
                                        new AsyncTask<Void, Void, Void>() {
                                            @Override
                                            protected Void doInBackground(Void... params) {
                                                UserInfoData userInfoData = UserInfoDao.loadUserInfo(context);
                                                // This stores the same third-party name that was
                                                // sent, and only after the server returned state 0.
                                                userInfoData.setNickname(thirdPlatformInfo.getNickName());
                                                UserInfoDao.updateUserInfoData(context, userInfoData);

                                                //同时更新友盟社区的用户信息
                                                GeneralAppClient.updateCommUserProfile(comm_id, userInfoData);

                                                return null;
                                            }
                                        }.execute();
                                    }
                                }
                            });
                        }

                        //上传性别
                        if (TextUtils.isEmpty(gener) && !TextUtils.isEmpty(thirdPlatformInfo.getGender())) {
                            // Gender is filled in only when the server value is empty. Unlike the
                            // nickname, there is no default-value or length check.
                            CGAppClient.updateGender(context, sessionId, thirdPlatformInfo.getGender(), new HttpResponseHandler<BaseResponse>() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawData, BaseResponse errorResponse) {
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResponse response) {
                                    // Like the avatar and nickname paths, this saves the gender
                                    // locally only when the response state is 0.
                                    if (null != response && response.getState() == 0) {
                                    new AsyncTask<Void, Void, Void>() {
                                        @Override
                                        protected Void doInBackground(Void... params) {
                                            UserInfoData userInfoData = UserInfoDao.loadUserInfo(context);
                                            userInfoData.setGener(thirdPlatformInfo.getGender());
                                            UserInfoDao.updateUserInfoData(context, userInfoData);

                                            //同时更新友盟社区的用户信息
                                            GeneralAppClient.updateCommUserProfile(comm_id, userInfoData);

                                            return null;
                                        }

                                    }.execute();
                                    }
                                }
                            });
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * 更新友盟社区的头像
     * @param context
     * @param mImageUri
     */
    public static void updateCommHeadImg(final Context context, Uri mImageUri) {
        Bitmap bitmap = null;
        try {
            // getBitmap decodes the whole image from the Uri on the calling thread, here the main
            // thread from onPostExecute. An IOException skips the community upload and only prints
            // the trace.
            bitmap =
                    MediaStore.Images.Media.getBitmap(context.getContentResolver(), mImageUri);

            // On completion the response is only logged; no local state is touched here.
            CarWizardApplication.getInstance().getmCommSDK().updateUserProtrait(bitmap,
                    new Listeners.SimpleFetchListener<PortraitUploadResponse>() {

                        @Override
                        public void onComplete(PortraitUploadResponse response) {
                            Log.d("cyy", "updateCommHeadImg:更新友盟社区图像成功");
                        }
                    });
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 更新友盟社区用户信息。
     * @param comm_id 用户ID
     * @param userInfoData 用户信息
     */
    public static void updateCommUserProfile(final String  comm_id, UserInfoData userInfoData) {
        // 构造CommUser对象
        CommUser user = new CommUser(comm_id);
        // 设置用户来源为自有账号
        user.source = Source.SELF_ACCOUNT;
        // 设置用户名
        user.name = userInfoData.getNickname();
        // 设置用户头像
        user.iconUrl = userInfoData.getHeadImgUrl();
        // Here gender is expected as a numeric string: "0" maps to male and "1" to female, other
        // numbers leave it unset, and a non-numeric value also leaves it unset.
        Log.d("cyy1:iconUrl", String.valueOf(user.iconUrl));

        // 设置用户性别
        CommunityLoginImpl.setGender(user, userInfoData.getGener());
        Log.d("cyy1:gender", String.valueOf(user.gender));
        // 更新用户信息
        CarWizardApplication.getInstance().getmCommSDK().updateUserProfile(user,
                new Listeners.CommListener() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(Response response) {
                        // Only completion is logged; the response contents are not examined.
                        Log.d("cyy","updateCommUserProfile:更新友盟社区昵称或性别成功");
                    }
                });
    }
}
