/*
 * Filters a fixed list of city names by the text typed in the search box and returns the tapped
 * match to the caller as a result. Each edit reruns filter over the whole array and refills the
 * results list that backs the adapter. The empty view appears when nothing matches.
 */
package com.tallefen.car.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbetia.car.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市搜索: filters the cities of R.array.city_list by the typed text. The tapped city goes back
 * to the caller (DiscoverFragment, request code 122) as the "city" extra with RESULT_OK.
 */
public class CitySearchActivity extends BaseActivity {

	private EditText searchEdit;
	private ListView resultListView;
	private TextView emptyText;

	private String[] cities;
	/**
	 * This list is the adapter's backing list. filter changes it in place and then notifies the
	 * adapter, so it must not be replaced by a new list object.
	 */
	private List<String> results = new ArrayList<String>();
	private ArrayAdapter<String> resultAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_search);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		setTitle(R.string.city_search_title);

		cities = getResources().getStringArray(R.array.city_list);

		searchEdit = (EditText) findViewById(R.id.searchEdit);
		resultListView = (ListView) findViewById(R.id.resultListView);
		emptyText = (TextView) findViewById(R.id.emptyText);

		resultAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, results);
		resultListView.setAdapter(resultAdapter);
		resultListView.setEmptyView(emptyText);
		resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// This reads results, not cities, because positions follow the filtered list. For
				// example, if only the third city matches the typed text, it is at position 0
				// here.
				data.putExtra("city", results.get(position));
				setResult(RESULT_OK, data);
				finish();
			}
		});

		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The text is trimmed, so spaces alone count as no keyword and every city shows.
				filter(s.toString().trim());
			}
		});

		// Runs once with no keyword so the full list shows before anything is typed.
		filter("");
	}

	/**
	 * Keeps the cities whose name contains the keyword; an empty keyword keeps them all.
	 */
	private void filter(String keyword) {
		results.clear();
		for (String city : cities) {
			// This is a plain case-sensitive substring test. Matches keep the array's order.
			if (city.contains(keyword)) {
				results.add(city);
			}
		}
		resultAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}
}
