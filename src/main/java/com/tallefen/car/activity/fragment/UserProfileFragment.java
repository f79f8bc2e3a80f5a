/*
 * Shows the stored user's profile (mobile number, nickname, avatar) and opens the detail,
 * password, help and about screens. On every start, refreshUserInfo reads the single cached
 * UserInfoData row from the local database on a background thread and binds it to the views. If no
 * row is found on that first read, getUserDetail asks the server for the profile using the stored
 * user's key, saves the reply into the database, then re-reads it with refreshUserInfo(false).
 * Pull-to-refresh and one EventBus event also start getUserDetail. The fragment is registered on
 * the default EventBus from onCreate until onDestroy.
 */
package com.tallefen.car.activity.fragment;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tallefen.car.CarWizardApplication;
import com.tallefen.car.activity.AboutActivity;
import com.tallefen.car.activity.PasswordManagerActivity;
import com.tallefen.car.activity.UserDetailActivity;
import com.tallefen.car.activity.WebContentActivity;
import com.tallefen.car.community.CommunityLoginImpl;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.dao.DaoSession;
import com.tallefen.car.dao.UserInfoDao;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.model.RespState;
import com.tallefen.car.model.UserInfoData;
import com.tallefen.car.model.UserInfoResponse;
import com.tallefen.car.util.AppConfig;
import com.tallefen.car.util.ToastUtil;
import com.dalbetia.car.R;
import com.umeng.comm.core.CommunitySDK;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.beans.Source;
import com.umeng.comm.core.login.LoginListener;
import com.umeng.comm.core.sdkmanager.LoginSDKManager;
import com.umeng.comm.core.utils.CommonUtils;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class UserProfileFragment extends Fragment {

    /**
     * Stored user whose key getUserDetail sends; read in onCreate and again on every MyEvent, and
     * dereferenced without a null check.
     */
    CarWizardUser mUser ;

    SwipeRefreshLayout mPullToRefreshLayout;

    TextView userName;
    TextView nickName;
    ImageView headImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Makes the host route menu callbacks here; both menu overrides below only defer to the
        // superclass.
        setHasOptionsMenu(true);

        // The same placeholder covers loading, a null or empty URL, and failure; memory and disk
        // caching stop the avatar being fetched again on each start, and EXIF orientation is
        // applied.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.avatar_placeholder)
                .showImageForEmptyUri(R.drawable.avatar_placeholder)
                        .showImageOnFail(R.drawable.avatar_placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        // Loaded before any view exists because the first getUserDetail, reached from onStart,
        // reads its key.
        mUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();

        // Pairs with unregister in onDestroy; EventBus delivers posted MyEvent objects to the
        // public onEvent method below.
        EventBus.getDefault().register(this);
    }

    /**
     * Every MyEvent refreshes mUser so later requests carry the current key, but only the event
     * with type 4 and action 31 starts a server fetch.
     */
    public void onEvent(MyEvent event) {
        mUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
        if (event.getType() == 4 && event.getActionID() == 31) {
            getUserDetail();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu,MenuInflater inflater) {
        super.onCreateOptionsMenu(menu,inflater);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = super.onOptionsItemSelected(item);

        return ret;
    }
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_user_profile, container, false);

        mPullToRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.ptr_layout);
        mPullToRefreshLayout.setColorSchemeResources(R.color.gplus_color_1,
                R.color.gplus_color_2, R.color.gplus_color_3,
                R.color.gplus_color_4);
        // A pull goes straight to the server; the spinner is turned off again in both the failure
        // and success callbacks of getUserDetail.
        mPullToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                getUserDetail();
            }
        });

        view.findViewById(R.id.user_info_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), UserDetailActivity.class);
                startActivity(intent);
            }
        });

        view.findViewById(R.id.passwordManager).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intents = new Intent();
                intents.setClass(getActivity(),PasswordManagerActivity.class);
                startActivity(intents);
            }
        });

        view.findViewById(R.id.help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intents = new Intent();
                intents.setClass(getActivity(), WebContentActivity.class);
                intents.putExtra("TAG_TITLE", "帮助");
                intents.putExtra("TAG_URL", AppConfig.WEB_PAGE_URL + "helpMain.html");
                startActivity(intents);
            }
        });

        view.findViewById(R.id.about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intents = new Intent();
                intents.setClass(getActivity(), AboutActivity.class);
                startActivity(intents);
            }
        });

        // Kept in fields so the AsyncTask and image loader callbacks can fill them after
        // onCreateView returns.
        userName = (TextView)view.findViewById(R.id.tv_username);
        nickName = (TextView)view.findViewById(R.id.tv_nickname);
        headImage = (ImageView)view.findViewById(R.id.headImage);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so coming back from another screen re-reads the database; true
        // allows one server fetch if the table is empty.
        refreshUserInfo(true);
    }

    /** 显示用户头像 */
    DisplayImageOptions options;
    // 监听头像载入，首次显示时淡入
    ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();


    /**
     * isFirst is true only from onStart; the post-save call passes false, so an empty read after a
     * successful save does not start another request and loop.
     */
    private void refreshUserInfo(final boolean isFirst) {

        AsyncTask<Void, Void, UserInfoData> task = new AsyncTask<Void, Void, UserInfoData>() {
            @Override
            protected UserInfoData doInBackground(Void... params) {
                // The task may run after the fragment has been detached; returning null then skips
                // binding, and getUserDetail also returns early without an activity.
                if (getActivity() == null) {
                    return null;
                }

                UserInfoData userInfoData = null;

                SQLiteDatabase db = null;

                // A helper is opened on the database "CGApp-db" for each call and closed in
                // finally, so each refresh is a full open, read and close.
                DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(getActivity(), "CGApp-db", null);
                db = helper.getWritableDatabase();

                try {
                    DaoMaster daoMaster = new DaoMaster(db);
                    DaoSession daoSession = daoMaster.newSession();

                    UserInfoDao userInfoDao = daoSession.getUserInfoDao();
                    List<UserInfoData> userList = userInfoDao.loadAll();
                    // Only exactly one row counts; zero or several rows leave null, which
                    // onPostExecute treats as no cached profile.
                    if (userList != null && userList.size() == 1) {
                        userInfoData = userList.get(0);
                    }

                } catch (Exception e) {
                    // Read errors are printed and swallowed, so a failure looks the same as an
                    // empty table.
                    e.printStackTrace();
                } finally {
                    if (db != null) {
                        db.close();
                    }
                }

                return userInfoData;
            }

            @Override
            protected void onPostExecute(UserInfoData userInfoData) {
                super.onPostExecute(userInfoData);

                // onPostExecute runs on the UI thread, which is why the views can be set here.
                if (userInfoData != null) {

                    userName.setText(userInfoData.getMobile());
                    nickName.setText(userInfoData.getNickname());

                    // Loading is asynchronous; the listener fades the avatar in only the first
                    // time its URI is shown.
                    ImageLoader.getInstance().displayImage(userInfoData.getHeadImgUrl(), headImage, options, animateFirstListener);
                } else {
                    if (isFirst) {
                        getUserDetail();
                    }
                }
            }
        };

        task.execute();

    }

    /**
     * Logs into the community SDK only when it reports no login: builds a CommUser from the stored
     * user id plus the profile's nickname, avatar URL and gender, makes it the active login
     * through CommunityLoginImpl, then calls login with a listener that ignores both callbacks.
     */
    private void loginCommunity(UserInfoData userInfoData){
        CommunitySDK mCommSDK = CarWizardApplication.getInstance().getmCommSDK();

        if(!CommonUtils.isLogin(getActivity())){

            CarWizardUser mCarWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();

            CommUser user = new CommUser(mCarWizardUser.getUserId());
            user.source = Source.SELF_ACCOUNT;
            user.name = userInfoData.getNickname();
            user.iconUrl = userInfoData.getHeadImgUrl();
            CommunityLoginImpl.setGender(user, userInfoData.getGener());

            LoginSDKManager.getInstance().addAndUse(new CommunityLoginImpl(user));

            mCommSDK.login(getActivity(), new LoginListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onComplete(int i, CommUser commUser) {
                }
            });
        }
    }

    // 用户详情
    private void getUserDetail(){
        // The request carries mUser's key. State 0 saves the reply and re-reads it; a session
        // timeout posts MyEvent(31, 3) on the default bus; any other state only stops the spinner.
        if (this.getActivity() == null) {
            return;
        }

        CGAppClient.getUserDetail(this.getActivity(), mUser.getmUserKey(), new HttpResponseHandler<UserInfoResponse>() {
            @Override
            public void onStart() {
                // Shows the spinner for every fetch, including ones not started by a pull.
                mPullToRefreshLayout.setRefreshing(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, UserInfoResponse errorResponse) {
                mPullToRefreshLayout.setRefreshing(false);
                // getString and the toast need an attached activity, so the error is dropped after
                // detaching.
                if (getActivity() != null) {
                    ToastUtil.showErrorToast(getActivity(), getString(R.string.net_exception), ToastUtil.Position.TOP);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString, UserInfoResponse response) {
                mPullToRefreshLayout.setRefreshing(false);

                if (response != null && response.getState() == 0) {
                    if (getActivity() != null) {
                        // The saved row is then read back through refreshUserInfo(false), so the
                        // views always show what the database holds.
                        response.saveInDB(getActivity());
                        refreshUserInfo(false);
                    }

                } else if (response != null && response.getState() == RespState.SESSION_TIME_OUT) {
                    EventBus.getDefault().post(new MyEvent(31, 3));
                }
            }
        });
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity is available by onActivityCreated, so the title is set here rather than in
        // onCreate.
        getActivity().setTitle("个人中心");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The URI list is static and shared by every instance; clearing it makes the avatar fade
        // in again the next time the fragment is created.
        AnimateFirstDisplayListener.displayedImages.clear();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Static so the listener keeps no reference to the fragment while the loader holds it.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Holds each URI already faded in; it grows by one entry per distinct URI until onDestroy
         * clears it.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // A URI already in the list is drawn without animation.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 100);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

}
