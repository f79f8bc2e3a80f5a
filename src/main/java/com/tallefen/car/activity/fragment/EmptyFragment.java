/*
 * Hosts a four-page ViewPager with a circle indicator, each page a ContentFragment built from one
 * of the PAGE constants. Every time the fragment resumes, it fetches the UE list for the stored
 * user from the server and saves it to the database. The pager is not updated from that result,
 * and failures are ignored.
 */
package com.tallefen.car.activity.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.UEListBean;
import com.dalbetia.car.R;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.PageIndicator;

import cz.msebera.android.httpclient.Header;

public class EmptyFragment extends Fragment {
    ViewPageFragmentAdapter mAdapter;
    ViewPager mPager;
    PageIndicator mIndicator;

    CarWizardUser mCarWizardUser;

    /**
     * Page keys passed to ContentFragment.newInstance; page index 0 maps to PAGE1 and index 3 to
     * PAGE4.
     */
    public static final int PAGE1 = 1;
    public static final int PAGE2 = 2;
    public static final int PAGE3 = 3;
    public static final int PAGE4 = 4;

    public EmptyFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_empty, container, false);

        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        mAdapter = new ViewPageFragmentAdapter(getChildFragmentManager());
        mPager = (ViewPager) view.findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);

        mIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        // The indicator is bound after the pager has its adapter, which the indicator requires.
        mIndicator.setViewPager(mPager);

        return view;
    }

    public class ViewPageFragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

        private int[] positions = {PAGE1, PAGE2, PAGE3, PAGE4};

        public ViewPageFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 to 3 map to keys 1 to 4; a position outside that range would throw.
            return ContentFragment.newInstance(positions[position]);
        }

        @Override
        public int getCount() {
            return positions.length;
        }

        /* (non-Javadoc)
         * @see android.support.v4.view.PagerAdapter#getPageTitle(int)
         */
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are the zero-based index as text, for example "0" for the first page.
            return "" + position;
        }

        @Override
        public int getIconResId(int index) {
            // Returns the index itself, not a drawable id.
            return index;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the stored list is fetched again each time
        // the fragment comes back.
        refreshUeList();
    }

    private void refreshUeList() {
        // The user is reread on each refresh so that the current user key is sent.
        mCarWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();

        CGAppClient.getUEList(getActivity(), mCarWizardUser.getmUserKey(), getUEListListener);
    }

    HttpResponseHandler<UEListBean> getUEListListener = new HttpResponseHandler<UEListBean>() {
        @Override
        public void onStart() {

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, UEListBean errorResponse) {
            //获取UE列表失败后，不作任何响应
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString, UEListBean response) {
            // Skips saving when the fragment is detached, since saving needs a Context, or when
            // there is no response to save.
            if (getActivity() != null && response != null) {
                response.saveInDB(getActivity());
            }
        }
    };
}
