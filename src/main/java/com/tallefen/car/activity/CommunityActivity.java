/*
 * Shows a three-tab community feed screen once the current user's profile has been loaded and
 * handed to the community SDK as a login. onCreate reads the locally stored user and sets up the
 * toolbar, badge, tabs and adapter, then refreshUserInfo loads the profile row from the local
 * database off the main thread. If no row is found, getUserDetail fetches it from the server,
 * saves it and reads the database again once. aboutUser and showCommunity then register the login,
 * and initCommunity attaches the pages. While the user scrolls, the scroll callbacks move the
 * header up or down, and propagateToolbarState keeps the other cached pages' list positions in
 * line with it.
 */
package com.tallefen.car.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.github.ksoichiro.android.observablescrollview.CacheFragmentStatePagerAdapter;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.tallefen.car.CarWizardApplication;
import com.tallefen.car.community.CommunityLoginImpl;
import com.tallefen.car.community.ui.SlidingTabLayout;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.dao.DaoSession;
import com.tallefen.car.dao.UserInfoDao;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.UserInfoData;
import com.tallefen.car.model.UserInfoResponse;
import com.tallefen.car.util.ToastUtil;
import com.dalbetia.car.R;
import com.umeng.comm.core.CommunitySDK;
import com.umeng.comm.core.beans.CommConfig;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.beans.MessageCount;
import com.umeng.comm.core.beans.Source;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.sdkmanager.LoginSDKManager;
import com.umeng.comm.core.utils.CommonUtils;
import com.umeng.comm.ui.activities.FindActivity;
import com.umeng.comm.ui.fragments.AllFeedsFragmentNew;
import com.umeng.comm.ui.fragments.RecommendFeedFragmentNew;
import com.umeng.comm.ui.fragments.TopicFragment;
import com.umeng.comm.ui.mvpview.MvpUnReadMsgView;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class CommunityActivity extends BaseActivity implements MvpUnReadMsgView,
        ObservableScrollViewCallbacks {

    private ViewPager mPager;
    private NavigationAdapter mPagerAdapter;

    private View mHeaderView;
    private View toolView;
    private Toolbar toolbar;
    private ImageView mProfileBtn;
    private SlidingTabLayout slidingTabLayout;
    private View mBadgeView;
    /**
     * Starts as the unread-count object held in the SDK config when the activity is built.
     * onFetchUnReadMsg replaces it, and onResume reads its unReadTotal to decide whether the badge
     * shows.
     */
    private MessageCount mUnreadMsg = CommConfig.getConfig().mMessageCount;

    /**
     * The scrollY at which the current drag began moving the header. onScrollChanged subtracts it
     * from the live scrollY, and onUpOrCancelMotionEvent resets it to 0 when the finger lifts.
     */
    private int mBaseTranslationY;
    /**
     * Stays null until initCommunity runs. It is then passed to FindActivity as the "type_class"
     * extra.
     */
    private String mContainerClass;

    //从数据库中获取的当前用户
    private CarWizardUser mCarWizardUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community);
        // Read first because both aboutUser (user id) and getUserDetail (user key) depend on this
        // record later in the async flow.
        mCarWizardUser = CarWizardDBHelper.getInstance()
                .getCarWizardUserFromTable();

        CarWizardApplication application = CarWizardApplication.getInstance();
        CommunitySDK mCommSDK = application.getmCommSDK();
        mCommSDK.initSDK(this);

        //初始化标题栏
        initTitle();

        //查找新用户数据
        refreshUserInfo(true);
    }

    /**
     * 初始化社区
     *
     */
    private void initCommunity() {
        // 配置社区SDK
        CommonUtils.saveComponentImpl(this);
        mContainerClass = getClass().getName();
        // The unread-count receiver is registered only here, after a login implementation exists.
        // onDestroy unregisters it.
        registerInitSuccessBroadcast();
        // Turns back on the clicks that initTitle disabled, so the profile button can now open
        // FindActivity.
        toolView.setClickable(true);
        // The adapter is attached only now, so no feed fragment is created before the user's login
        // has been registered.
        mPager.setAdapter(mPagerAdapter);
        slidingTabLayout.setViewPager(mPager);

        // Aligns the freshly created pages with wherever the header currently sits.
        propagateToolbarState(toolbarIsShown());

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks the shared unread total on every resume, because that total may have changed
        // while another screen was in front. This is the only place where the badge is hidden
        // again because the count is zero.
        if(mUnreadMsg.unReadTotal > 0) {
            mBadgeView.setVisibility(View.VISIBLE);
        } else {
            mBadgeView.setVisibility(View.INVISIBLE);
        }
    }

    private void initTitle(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Inflated without a parent and added to the toolbar further down with right-gravity
        // layout params.
        toolView = getLayoutInflater().inflate(R.layout.community_toolbar_menu, null);
        /* 设置红点 */
        mBadgeView = toolView.findViewById(R.id.umeng_comm_badge_view);
        mBadgeView.setVisibility(View.INVISIBLE);
        mProfileBtn = (ImageView) toolView.findViewById(R.id.umeng_comm_user_info_btn);
        // A click hides the badge and opens FindActivity for the logged-in user taken from the SDK
        // config.
        toolView.setOnClickListener(new Listeners.LoginOnViewClickListener() {
            @Override
            protected void doAfterLogin(View v) {
                if (null != mBadgeView) {
                    mBadgeView.setVisibility(View.INVISIBLE);
                }
                gotoFindActivity(CommConfig.getConfig().loginedUser);
            }
        });
        //当没有登录成功时先不进行跳转
        toolView.setClickable(false);
        // 设置View右对齐
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.RIGHT;
        toolView.setLayoutParams(params);
        toolbar.addView(toolView, params);

        // Built here but not attached to mPager until initCommunity, once the login is ready.
        mPagerAdapter = new NavigationAdapter(getSupportFragmentManager());

        mHeaderView = findViewById(R.id.header);
        mPager = (ViewPager) findViewById(R.id.pager);

        slidingTabLayout = (SlidingTabLayout)findViewById(R.id.sliding_tabs);
        slidingTabLayout.setCustomTabView(R.layout.custom_tab, R.id.tab_text);
        // Set the color of the tab indicator when the tab is selected
        slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.new_orange));
        // Set the background color of the tab toolbar (a transparent tab color will be
        // automatically set based on this background color)
        slidingTabLayout.setBackgroundColor(getResources().getColor(R.color.new_dark_blue));
        // Set the tab color
        slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            // Tab color
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.new_orange);
            }
        });
        slidingTabLayout.setDistributeEvenly(true);
        // After each page change, the pages that are not showing are realigned to the header's
        // current state.
        slidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                propagateToolbarState(toolbarIsShown());
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
    }


    /**
     * 从数据库读取用户信息
     *
     * @param isFirst 是否是首次读取数据库中的User数据，首次读取不到时会从服务器获取
     */
    private void refreshUserInfo(final boolean isFirst) {
        // The database read runs in doInBackground, off the UI thread. onPostExecute then runs on
        // the UI thread, where it may touch views and start the network request.
        AsyncTask<Void, Void, UserInfoData> getUserInfoTask = new AsyncTask<Void, Void, UserInfoData>() {

            @Override
            protected UserInfoData doInBackground(Void... params) {
                UserInfoData userInfoData = null;
                // Opens the "CGApp-db" database fresh on each call, and the finally block closes
                // it even when the query throws.
                DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(CommunityActivity.this, "CGApp-db", null);
                SQLiteDatabase db = helper.getWritableDatabase();
                try {
                    DaoMaster mDaoMaster = new DaoMaster(db);
                    //获取Dao对象管理者
                    DaoSession mDaoSession = mDaoMaster.newSession();
                    //表中只有一条用户记录时才使用
                    UserInfoDao userDao = mDaoSession.getUserInfoDao();
                    List<UserInfoData> userList = userDao.loadAll();
                    // A user is taken only when exactly one row exists. Zero rows or several rows
                    // both count as no user, which can send the flow to the server.
                    if (userList != null && userList.size() == 1) {
                        userInfoData = userList.get(0);
                    }

                } catch (Exception e) {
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
                if (userInfoData != null) {
                    aboutUser(userInfoData);
                } else {
                    // The isFirst flag limits the server lookup to one attempt. After
                    // getUserDetail saves the profile it calls back with false, so a second miss
                    // stops here instead of looping.
                    if (isFirst) {
                        getUserDetail();
                    }
                }
            }


        };

        getUserInfoTask.execute();

    }

    private void aboutUser(UserInfoData userInfoData) {
        // The community user id comes from the locally stored account, while the nickname, avatar
        // and gender come from the profile row.
        CommUser user = new CommUser(mCarWizardUser.getUserId());
        user.source = Source.SELF_ACCOUNT;
        user.name = userInfoData.getNickname();
        user.iconUrl = userInfoData.getHeadImgUrl();
        CommunityLoginImpl.setGender(user, userInfoData.getGener());
        showCommunity(user);
    }

    private void showCommunity(CommUser user) {
        {
            // Registers a login implementation built for this user and makes it the one in use.
            // Only then does initCommunity expose the pages.
            LoginSDKManager.getInstance().addAndUse(new CommunityLoginImpl(user));
            initCommunity();
        }
    }

    private void getUserDetail() {
        // The request is keyed by the stored user key. onStart shows a progress dialog, and every
        // outcome cancels it.
        CGAppClient.getUserDetail(this, mCarWizardUser.getmUserKey(), new HttpResponseHandler<UserInfoResponse>() {

            @Override
            public void onStart() {
                showProgressDialog(getString(R.string.load_user_info));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, UserInfoResponse errorResponse) {
                cancelProgressDialog();
                // On a network failure the user sees only a toast. The activity stays open with no
                // pages attached.
                ToastUtil.showErrorToast(CommunityActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString, UserInfoResponse response) {
                cancelProgressDialog();
                // A non-null response with state 0 is treated as success. The profile is saved
                // locally, then re-read through refreshUserInfo(false), which feeds aboutUser.
                if (response != null && response.getState() == 0) {
                    response.saveInDB(CommunityActivity.this);
                    refreshUserInfo(false);
                } else {
                    if (response != null && response.getMessage() != null) {
                        ToastUtil.showInfoToast(CommunityActivity.this, response.getMessage(), ToastUtil.Position.TOP);
                    } else {
                        ToastUtil.showErrorToast(CommunityActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                    }
                    // Any other response ends the screen after showing either the server's message
                    // or the generic network error.
                    finish();
                }
            }
        });
    }


    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private Fragment getCurrentFragment() {
        // May return null when the current page's fragment has not been created or is no longer
        // cached, so every caller checks for null.
        return mPagerAdapter.getItemAt(mPager.getCurrentItem());
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        if (dragging) {

            int toolbarHeight = toolbar.getHeight();
            float currentHeaderTranslationY = ViewHelper.getTranslationY(mHeaderView);
            if (firstScroll) {
                // The base is reset only if the header is not already fully hidden. When it is
                // hidden, the old base is kept, and the clamp holds the header at -toolbarHeight.
                if (-toolbarHeight < currentHeaderTranslationY) {
                    mBaseTranslationY = scrollY;
                }
            }

            float headerTranslationY = ScrollUtils.getFloat(-(scrollY - mBaseTranslationY), -toolbarHeight, 0);
            // Cancels any running show or hide animation so it does not overwrite the translation
            // set by hand.
            ViewPropertyAnimator.animate(mHeaderView).cancel();
            ViewHelper.setTranslationY(mHeaderView, headerTranslationY);
        }
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        // Resets the drag base so the next drag measures from its own start.
        mBaseTranslationY = 0;

        Fragment fragment = getCurrentFragment();
        if (fragment == null) {
            return;
        }
        View view = fragment.getView();
        if (view == null) {
            return;
        }

        int toolbarHeight = toolbar.getHeight();
        // Only a list with the feed-list id is considered. A page without one returns early and
        // leaves the header as it is.
        final ObservableListView scrollable = (ObservableListView) view.findViewById(R.id.umeng_comm_feed_listview);
        if (scrollable == null) {
            return;
        }

        int scrollY = scrollable.getCurrentScrollY();
        if (scrollState == ScrollState.DOWN) {
            showToolbar();
        } else if (scrollState == ScrollState.UP) {
            // For example, with a 56 px toolbar, an upward fling that ends at scrollY 40 shows the
            // header again, while one ending at 56 or more hides it.
            if (toolbarHeight <= scrollY) {
                hideToolbar();
            } else {
                showToolbar();
            }
        } else {
            // Even if onScrollChanged occurs without scrollY changing, toolbar should be adjusted
            if (toolbarIsShown() || toolbarIsHidden()) {
                // Toolbar is completely moved, so just keep its state
                propagateToolbarState(toolbarIsShown());
            } else {
                // Toolbar is moving but doesn't know which to move:
                // you can change this to hideToolbar()
                showToolbar();
            }
        }
    }

    private boolean toolbarIsShown() {
        // Uses exact float comparison, so a header caught mid-animation counts as neither shown
        // nor hidden.
        return ViewHelper.getTranslationY(mHeaderView) == 0;
    }

    private boolean toolbarIsHidden() {
        return ViewHelper.getTranslationY(mHeaderView) == -toolbar.getHeight();
    }

    private void showToolbar() {
        float headerTranslationY = ViewHelper.getTranslationY(mHeaderView);
        // The animation is skipped when the header is already at 0, but the other pages are still
        // synced.
        if (headerTranslationY != 0) {
            ViewPropertyAnimator.animate(mHeaderView).cancel();
            ViewPropertyAnimator.animate(mHeaderView).translationY(0).setDuration(200).start();
        }
        propagateToolbarState(true);
    }

    private void hideToolbar() {
        float headerTranslationY = ViewHelper.getTranslationY(mHeaderView);
        int toolbarHeight = toolbar.getHeight();
        // The target is exactly -toolbarHeight, the same value toolbarIsHidden tests for.
        if (headerTranslationY != -toolbarHeight) {
            ViewPropertyAnimator.animate(mHeaderView).cancel();
            ViewPropertyAnimator.animate(mHeaderView).translationY(-toolbarHeight).setDuration(200).start();
        }
        propagateToolbarState(false);
    }

    private void propagateToolbarState(boolean isShown) {
        int toolbarHeight = toolbar.getHeight();
        // Set scrollY for the fragments that are not created yet
        mPagerAdapter.setScrollY(isShown ? 0 : toolbarHeight);

        // Set scrollY for the active fragments
        for (int i = 0; i < mPagerAdapter.getCount(); i++) {
            // Skip current item
            if (i == mPager.getCurrentItem()) {
                continue;
            }

            // Skip destroyed or not created item
            Fragment f = mPagerAdapter.getItemAt(i);
            if (f == null) {
                continue;
            }

            View view = f.getView();
            if (view == null) {
                continue;
            }

            final ObservableListView scrollable = (ObservableListView) view.findViewById(R.id.umeng_comm_feed_listview);

            if (isShown) {
                // Scroll up
                if (0 < scrollable.getCurrentScrollY()) {
                    // Jumps a page that has been scrolled at all back to row 0, so its first row
                    // sits under the visible header.
                    scrollable.setSelection(0);
                }
            } else {
                // Scroll down (to hide padding)
                if (scrollable.getCurrentScrollY() < toolbarHeight) {
                    // Moves a page that is less than one toolbar height down to row 1, so its top
                    // row is not left visible behind the hidden header.
                    scrollable.setSelection(1);
                    Log.d("dbg", "listView.setSelection(1)>>>" + i);
                }
            }
        }
    }

    /**
     * Provides the all-feeds, recommended-feeds and topic fragments.
     */
    private static class NavigationAdapter extends CacheFragmentStatePagerAdapter {

        /**
         * The length of this array is the page count, 3. Positions 0 to 2 map to all feeds,
         * recommended feeds and topics in that order.
         */
        private static final String[] TITLES = new String[]{"广场","热门","话题"};
        /**
         * 0 while the header is shown, or the toolbar height while it is hidden, as set by
         * propagateToolbarState.
         */
        private int mScrollY;

        public NavigationAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setScrollY(int scrollY) {
            mScrollY = scrollY;
        }

        @Override
        protected Fragment createItem(int position) {
            Fragment f = null;
            Log.d("dbg","position:"+position);
            // Each page created while mScrollY is positive gets ARG_INITIAL_POSITION 1, matching
            // the setSelection(1) that propagateToolbarState applies to pages that already exist.
            switch (position) {
                case 0: {
                    f = new AllFeedsFragmentNew();
                    if (0 < mScrollY) {
                        Bundle args = new Bundle();
                        args.putInt("ARG_INITIAL_POSITION", 1);
                        f.setArguments(args);
                    }
                    break;
                }
                case 1: {
                    f = new RecommendFeedFragmentNew();
                    if (0 < mScrollY) {
                        Bundle args = new Bundle();
                        args.putInt("ARG_INITIAL_POSITION", 1);
                        f.setArguments(args);
                    }
                    break;
                }
                case 2: {

                    f = TopicFragment.newTopicFragment();
                    if (0 < mScrollY) {
                        Bundle args = new Bundle();
                        args.putInt("ARG_INITIAL_POSITION", 1);
                        f.setArguments(args);
                    }
                    break;
                }
                default:
                    break;
            }
            return f;
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions outside 0 to 2 would go past the end of TITLES. The pager asks only for
            // positions below getCount.
            return TITLES[position];
        }
    }

    @Override
    public void onFetchUnReadMsg(MessageCount unreadMsg) {
        mUnreadMsg = unreadMsg;
        // This can only turn the badge on. It is hidden again by onResume or by a click on the
        // toolbar menu.
        if(mUnreadMsg.unReadTotal > 0){
            mBadgeView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * On the init-success broadcast, the unread count is re-read from the SDK config and the badge
     * is refreshed.
     */
    private BroadcastReceiver mInitConfigReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onFetchUnReadMsg(CommConfig.getConfig().mMessageCount);
        }
    };

    public void gotoFindActivity(CommUser user) {
        Intent intent = new Intent(this, FindActivity.class);
        // A null user falls back to the logged-in user held in the SDK config.
        if (null == user) {
            intent.putExtra("user", CommConfig.getConfig().loginedUser);
        } else {
            intent.putExtra("user", user);
        }
        intent.putExtra("type_class", mContainerClass);
        startActivity(intent);
    }


    /**
     * 确保加登录成功以后再注册广播接收器
     */
    private void registerInitSuccessBroadcast() {
        // 注册初始化成功广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction("umeng.community.init.success");
        LocalBroadcastManager.getInstance(this).registerReceiver(mInitConfigReceiver,
                filter);
    }

    @Override
    public void onDestroy() {
        // Unregistered before the superclass call, because the receiver updates views of this
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mInitConfigReceiver);
        super.onDestroy();
    }

}
