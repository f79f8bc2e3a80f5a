/*
 * Shows dealer sites for one city, chosen through a custom action-bar view, and switches between a
 * list, an empty view, a network-error view and a loading view. When the view is created, the city
 * label is set from the device location or a fixed default. Cached sites from a local database are
 * then shown, and the server is asked for fresh ones. Server results replace the list and are
 * written back to the cache in the background; on failure the cache is read again. Three
 * swipe-refresh layouts, an EventBus event and two city pickers all lead into the same request
 * path.
 */
package com.tallefen.car.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.tallefen.car.activity.CityListActivity;
import com.tallefen.car.activity.CitySearchActivity;
import com.tallefen.car.activity.MainActivity;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.dao.DaoSession;
import com.tallefen.car.dao.SiteDao;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.db.ContactsHelper;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.model.RespState;
import com.tallefen.car.model.SiteBean;
import com.tallefen.car.model.SiteResponse;
import com.tallefen.car.util.ToastUtil;
import com.dalbetia.car.R;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class DiscoverFragment extends Fragment implements View.OnClickListener {

    /**
     * Read from the local user table on create and again on event type 4; its user key is sent
     * with every site request.
     */
    private CarWizardUser mCarWizardUser;

    private FrameLayout loadView;
    private SwipeRefreshLayout ptrLayout;
    private SwipeRefreshLayout emptyPtrLayout;
    private SwipeRefreshLayout netErrorPtrLayout;
    /**
     * The swipe layout whose gesture started the current manual refresh; the request callbacks
     * stop the spinner on this one.
     */
    private SwipeRefreshLayout curPtrLayout;

    private ListView listView;

    private LinearLayout locCityLayout;
    private TextView cityText;

    private RelativeLayout citySearchLayout;

    public DiscoverFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discover, container, false);
        mCarWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
        ptrLayout = (SwipeRefreshLayout) view.findViewById(R.id.ptr_layout);
        emptyPtrLayout = (SwipeRefreshLayout) view.findViewById(R.id.empty_ptr_layout);
        netErrorPtrLayout = (SwipeRefreshLayout) view.findViewById(R.id.net_error_ptr_layout);

        listView = (ListView) view.findViewById(R.id.listView);
        loadView = (FrameLayout) view.findViewById(R.id.loadView);

        // Set before any swipe so that curPtrLayout is not null once the view exists.
        curPtrLayout = ptrLayout;
        ptrLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each listener records its own layout first, so the success or failure callback
                // clears the spinner on the layout the user actually pulled.
                curPtrLayout = ptrLayout;
                requestSiteData(true);
            }
        });
        ptrLayout.setColorSchemeResources(R.color.gplus_color_1, R.color.gplus_color_2, R.color.gplus_color_3, R.color.gplus_color_4);

        emptyPtrLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                curPtrLayout = emptyPtrLayout;
                requestSiteData(true);
            }
        });
        emptyPtrLayout.setColorSchemeResources(R.color.gplus_color_1, R.color.gplus_color_2, R.color.gplus_color_3, R.color.gplus_color_4);

        netErrorPtrLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                curPtrLayout = netErrorPtrLayout;
                requestSiteData(true);
            }
        });
        netErrorPtrLayout.setColorSchemeResources(R.color.gplus_color_1, R.color.gplus_color_2, R.color.gplus_color_3, R.color.gplus_color_4);

        return view;
    }

    /**
     * Builds a new adapter every time rather than updating the old one; a null list becomes empty
     * so getCount never dereferences null.
     */
    private void refreshListView(List<SiteBean> list) {
        if (null == list) {
            list = new ArrayList<>();
        }

        listViewAdapter = new ListViewAdpter(getActivity(), list);

        listView.setAdapter(listViewAdapter);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Must run first: cityText is only assigned inside initActionBarView, and the lines below
        // read it.
        initActionBarView();

        // Assumes the host is MainActivity; the located city name is shown without its 市 suffix,
        // and the fixed fallback name is used when no location is known yet.
        BDLocation location = ((MainActivity) getActivity()).getLocation();
        if (null != location) {
            cityText.setText(formatCityName(location.getCity()));
        } else {
            cityText.setText("北京");
        }

        // The cache is queried first so stored sites can replace the loading view before the
        // server answers.
        requestSiteDataFromDB();
        requestSiteData(false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Paired with unregistering in onDetach, so onEvent is only delivered while the fragment
        // is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    /**
     * Called by EventBus for posted MyEvent objects; only type 4 is handled, by rereading the user
     * and requesting sites again with the full loading view.
     */
    public void onEvent(MyEvent myEvent) {
        switch (myEvent.getType()) {
            case 4:
                //重新加载数据
                mCarWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();

                requestSiteData(false);
                break;
        }
    }

    /**
     * Replaces the action bar content with a custom view holding the city label and the search
     * entry, and routes clicks on both to onClick.
     */
    private void initActionBarView(){
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        View actionView = getActivity().getLayoutInflater().inflate(R.layout.public_cityhot_header_searchview,
                null, false);
        locCityLayout = (LinearLayout) actionView.findViewById(R.id.locCityLayout);
        citySearchLayout = (RelativeLayout) actionView.findViewById(R.id.citySearchLayout);
        cityText = (TextView) actionView.findViewById(R.id.cityText);

        locCityLayout.setOnClickListener(this);
        citySearchLayout.setOnClickListener(this);
        actionBar.setCustomView(actionView, lp);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    /**
     * Values under 1000 print whole metres and larger ones whole kilometres, both truncated: 850.7
     * gives "850m", 2999 gives "2km".
     */
    private String formatDistance(double distance) {
        if (distance < 1000) {
            return String.valueOf((int) distance) + "m";
        } else {
            return (int) (distance / 1000) + "km";
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.locCityLayout:
                Intent intent = new Intent(getActivity(), CityListActivity.class);
                // Request code 121 is matched in onActivityResult.
                startActivityForResult(intent, 121);
                break;
            case R.id.citySearchLayout:
                //城市搜索按钮
                ContactsHelper.getInstance().startLoadContacts();

                Intent searchIntent = new Intent(getActivity(), CitySearchActivity.class);
                startActivityForResult(searchIntent, 122);
                break;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActivity().setTitle("发现");
    }

    public void requestSiteDataFromDB() {
        // The city is read on the main thread before the task starts, since the background step
        // must not touch views.
        final String city = cityText.getText().toString();
        new AsyncTask<Void, Void, List<SiteBean>>() {

            @Override
            protected List<SiteBean> doInBackground(Void... params) {
                List<SiteBean> siteBeanList = getSiteByCityFromDB(city);
                return siteBeanList;
            }

            @Override
            protected void onPostExecute(List<SiteBean> s) {
                super.onPostExecute(s);
                // A null or empty cache leaves the current view as it is, so the network request
                // decides what is shown.
                if (s != null && s.size() > 0) {
                    showContentView();
                    refreshListView(s);
                }
            }
        }.execute();
    }

    /**
     * Called from background tasks in both callers. Returns null when the fragment is detached or
     * the query throws, otherwise the SiteDao result for that city; each call opens its own
     * database handle and closes it in finally.
     */
    public List<SiteBean> getSiteByCityFromDB(String city) {
        if (getActivity() == null) {
            return null;
        }
        List<SiteBean> siteBeanList = null;
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(getActivity(), "CGApp-db", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            DaoMaster daoMaster = new DaoMaster(db);
            DaoSession session = daoMaster.newSession();
            SiteDao siteDao = session.getSiteDao();
            siteBeanList = siteDao.getSiteByCity(city);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return siteBeanList;
    }

    /**
     * True only when both the selected name and the located city name, with 市 removed, are
     * non-empty and equal; with no location it is false.
     */
    public boolean isCurrentCity(String selectedCity){
        BDLocation location = ((MainActivity) getActivity()).getLocation();
        String currentCityName = null;
        if (location != null) {
            currentCityName = formatCityName(location.getCity());
        }
        if(!TextUtils.isEmpty(selectedCity) && !TextUtils.isEmpty(currentCityName)){
            return selectedCity.equals(currentCityName);
        }
        return false;
    }

    public void requestSiteData(final boolean isManualRefresh) {
        final String city = cityText.getText().toString();
        String lon = null;
        String lat = null;
        // Coordinates are sent only when the shown city equals the located city; for any other
        // city lon and lat stay null.
        if (isCurrentCity(city)){
            BDLocation location = ((MainActivity) getActivity()).getLocation();
            if(location != null){
                lon = String.valueOf(location.getLongitude());
                lat = String.valueOf(location.getLatitude());
            }
        }
        // The two parameters after the user key are passed as empty strings.
        CGAppClient.getCarDealer(getActivity(), mCarWizardUser.getmUserKey(), "", "", city, lon, lat, new HttpResponseHandler<SiteResponse>() {
            @Override
            public void onStart() {
                // A manual pull already shows the swipe spinner, so only automatic loads switch to
                // the full-screen loading view.
                if (isManualRefresh && curPtrLayout != null) {
                    curPtrLayout.setRefreshing(true);
                } else {
                    showLoadView();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, SiteResponse errorResponse) {
                if (isManualRefresh && curPtrLayout != null) {
                    curPtrLayout.setRefreshing(false);
                }
                // The cache is reread in the background: with cached sites the list is shown along
                // with an error toast, otherwise the network-error view replaces everything.
                new AsyncTask<Void, Void, List<SiteBean>>() {
                    @Override
                    protected List<SiteBean> doInBackground(Void... params) {
                        List<SiteBean> siteBeanList = getSiteByCityFromDB(city);
                        return siteBeanList;
                    }

                    @Override
                    protected void onPostExecute(List<SiteBean> s) {
                        super.onPostExecute(s);
                        if (s != null && s.size() > 0) {
                            showContentView();
                            refreshListView(s);
                            ToastUtil.showErrorToast(getActivity(), getString(R.string.net_exception), ToastUtil.Position.TOP);
                        } else {
                            showNetErrorView();
                        }
                    }
                }.execute();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString, final SiteResponse response) {
                if (isManualRefresh && curPtrLayout != null) {
                    curPtrLayout.setRefreshing(false);
                }
                // State 0 is the only path that shows data; a non-empty list is displayed at once
                // and then saved under the same city string, so a later cache read for that city
                // finds it.
                if (response != null && response.getState() == 0) {
                    final List<SiteBean> siteBeanList = response.getData();
                    if (siteBeanList != null && siteBeanList.size() > 0) {
                        showContentView();
                        refreshListView(siteBeanList);

                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                response.saveInDB(getActivity(), city);
                                return null;
                            }
                        }.execute();
                    } else {
                        showEmptyView();
                    }
                } else if (response != null && response.getState() == RespState.SESSION_TIME_OUT) {
                    // A session timeout is reported through EventBus as MyEvent(33, 3) and the
                    // current view, possibly the loading view, is left unchanged.
                    EventBus.getDefault().post(new MyEvent(33, 3));
                } else {
                    // A null response or any other state is shown as empty.
                    showEmptyView();
                }
            }
        });
    }

    /**
     * Each of the four show methods makes exactly one of the loading view and the three swipe
     * layouts visible and hides the other three.
     */
    public void showContentView() {
        emptyPtrLayout.setVisibility(View.GONE);
        netErrorPtrLayout.setVisibility(View.GONE);
        loadView.setVisibility(View.GONE);
        ptrLayout.setVisibility(View.VISIBLE);
    }

    public void showEmptyView() {
        netErrorPtrLayout.setVisibility(View.GONE);
        loadView.setVisibility(View.GONE);
        ptrLayout.setVisibility(View.GONE);
        emptyPtrLayout.setVisibility(View.VISIBLE);
    }

    public void showNetErrorView() {
        loadView.setVisibility(View.GONE);
        ptrLayout.setVisibility(View.GONE);
        emptyPtrLayout.setVisibility(View.GONE);
        netErrorPtrLayout.setVisibility(View.VISIBLE);
    }

    public void showLoadView() {
        ptrLayout.setVisibility(View.GONE);
        emptyPtrLayout.setVisibility(View.GONE);
        netErrorPtrLayout.setVisibility(View.GONE);
        loadView.setVisibility(View.VISIBLE);
    }

    /**
     * Strips a trailing 市, cutting at its first occurrence: "广州市" becomes "广州". Null, empty or
     * names without that ending come back unchanged.
     */
    private String formatCityName(String city) {
        if(!TextUtils.isEmpty(city) && city.endsWith("市")){
            int endIndex = city.indexOf("市");
            return city.substring(0, endIndex);
        }
        return city;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both pickers return the chosen name in the "city" extra and are handled alike: the label
        // is updated, then cache and network are loaded as on first display. A result other than
        // OK changes nothing.
        switch (requestCode) {
            case 121:
                if (resultCode == Activity.RESULT_OK) {
                    String city = data.getStringExtra("city");
                    cityText.setText(formatCityName(city));

                    requestSiteDataFromDB();
                    requestSiteData(false);
                }
                break;
            case 122:
                if (resultCode == Activity.RESULT_OK) {
                    String city = data.getStringExtra("city");
                    cityText.setText(formatCityName(city));

                    requestSiteDataFromDB();
                    requestSiteData(false);
                }
                break;
        }
    }

    /**
     * Adapter over a fixed list; refreshListView replaces the whole adapter instead of changing
     * listItems.
     */
    public class ListViewAdpter extends BaseAdapter {
        private LayoutInflater listContainer;           //视图容器
        private List<SiteBean> listItems;   //数据集合

        public ListViewAdpter(Context context, List<SiteBean> items) {
            listContainer = LayoutInflater.from(context);   //创建视图容器并设置上下文
            listItems = items;
        }

        public int getCount() {
            return listItems.size();
        }

        public Object getItem(int arg0) {
            return listItems.get(arg0);
        }

        public long getItemId(int arg0) {
            return arg0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Holder pattern: a new row inflates the layout and keeps its views in a ListItemView
            // tag, and a recycled row reuses that tag.
            ListItemView listItemView = null;
            if (convertView == null) {
                //获取列表项布局文件的视图
                convertView = listContainer.inflate(R.layout.site_list_item, parent, false);

                listItemView = new ListItemView();

                //获取控件对象
                listItemView.name = (TextView) convertView.findViewById(R.id.name);
                listItemView.address = (TextView) convertView.findViewById(R.id.address);
                listItemView.contact = (TextView) convertView.findViewById(R.id.contact);
                listItemView.distance = (TextView) convertView.findViewById(R.id.distance);
                listItemView.brandName = (TextView) convertView.findViewById(R.id.brandName);
                listItemView.midLine = (LinearLayout) convertView.findViewById(R.id.mid_line);
                listItemView.endLine = convertView.findViewById(R.id.end_line);

                //设置控件集到convertView
                convertView.setTag(listItemView);
            } else {
                listItemView = (ListItemView) convertView.getTag();
            }

            //设置文字

            SiteBean siteBean = listItems.get(position);
            // midLine is set visible on every row because rows are recycled; only the last
            // position hides it and shows endLine.
            listItemView.midLine.setVisibility(View.VISIBLE);
            if (position + 1 == listItems.size()) {
                listItemView.midLine.setVisibility(View.GONE);
                listItemView.endLine.setVisibility(View.VISIBLE);
            }

            // Distance text is set only for a non-null, nonzero value; for example 1500.0 shows
            // "1km".
            Double distance = siteBean.getDistance();
            if (distance != null && distance != 0) {
                listItemView.distance.setText(formatDistance(distance));
            }

            listItemView.name.setText(siteBean.getName());
            listItemView.address.setText(siteBean.getAddress());
            listItemView.contact.setText(siteBean.getContact());
            listItemView.brandName.setText(siteBean.getBrandName());

            return convertView;
        }

        /**
         * Holds one row's views so getView looks them up only once per inflated row.
         */
        public class ListItemView {                //自定义控件集合
            private TextView name;
            private TextView address;
            private TextView contact;
            private TextView distance;
            private TextView brandName;
            private LinearLayout midLine;
            private View endLine;
        }
    }

    /**
     * Replaced on each refreshListView call; null until the first list arrives.
     */
    private ListViewAdpter listViewAdapter;

}
