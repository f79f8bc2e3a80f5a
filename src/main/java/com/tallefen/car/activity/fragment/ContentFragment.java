package com.tallefen.car.activity.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalbetia.car.R;

/**
 * One page of the intro pager EmptyFragment shows while no vehicle is bound. The page number
 * (EmptyFragment.PAGE1 to PAGE4) picks the title and text from R.array.empty_intro_titles and
 * R.array.empty_intro_texts.
 */
public class ContentFragment extends Fragment {

	private static final String KEY_PAGE = "page";

	public static ContentFragment newInstance(int page) {
		ContentFragment fragment = new ContentFragment();
		Bundle args = new Bundle();
		args.putInt(KEY_PAGE, page);
		fragment.setArguments(args);
		return fragment;
	}

	public ContentFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_content, container, false);
		TextView titleText = (TextView) view.findViewById(R.id.contentTitle);
		TextView contentText = (TextView) view.findViewById(R.id.contentText);

		// Pages are numbered from 1, the arrays from 0.
		int index = getArguments().getInt(KEY_PAGE, EmptyFragment.PAGE1) - 1;
		String[] titles = getResources().getStringArray(R.array.empty_intro_titles);
		String[] texts = getResources().getStringArray(R.array.empty_intro_texts);
		titleText.setText(titles[index]);
		contentText.setText(texts[index]);

		return view;
	}
}
