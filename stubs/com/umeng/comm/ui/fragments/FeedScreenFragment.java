// Stand-in base for the Umeng community UI's feed fragments (feeds are a Umeng service, not
// rebuilt): a plain screen built in code, a list (id umeng_comm_feed_listview, which the host
// activity looks up) headed by a text saying what the screen is.
package com.umeng.comm.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalbetia.car.R;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;

import java.util.ArrayList;

abstract class FeedScreenFragment extends Fragment {

	abstract String describe();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = inflater.getContext();
		ObservableListView listView = new ObservableListView(context);
		listView.setId(R.id.umeng_comm_feed_listview);
		TextView text = new TextView(context);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		text.setPadding(pad, pad, pad, pad);
		text.setText(describe());
		listView.addHeaderView(text, null, false);
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
				new ArrayList<String>()));
		if (getActivity() instanceof ObservableScrollViewCallbacks) {
			listView.setScrollViewCallbacks((ObservableScrollViewCallbacks) getActivity());
		}
		Bundle args = getArguments();
		if (args != null) {
			listView.setSelection(args.getInt("ARG_INITIAL_POSITION", 0));
		}
		return listView;
	}
}
