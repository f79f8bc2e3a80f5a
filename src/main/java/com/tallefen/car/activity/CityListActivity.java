/*
 * Shows a fixed list of city names from resources and returns the tapped one to the calling screen
 * as a result, then closes. The up button closes without a result.
 */
package com.tallefen.car.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalbetia.car.R;

/**
 * 城市列表: lists the cities of R.array.city_list. The tapped city goes back to the caller
 * (DiscoverFragment, request code 121) as the "city" extra with RESULT_OK.
 */
public class CityListActivity extends BaseActivity {

	private ListView cityListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_list);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		setTitle(R.string.city_list_title);

		// This is final because the click listener reads it. List positions match array indexes
		// because the adapter shows the array in order.
		final String[] cities = getResources().getStringArray(R.array.city_list);

		cityListView = (ListView) findViewById(R.id.cityListView);
		cityListView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, cities));
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("city", cities[position]);
				// The result is set before finish so that it reaches the caller. Leaving by up or
				// back gives the caller the default canceled result instead.
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}
}
