/*
 * Stand-in for ExFilePicker 1.x's ExFilePickerActivity: a screen (built in code) listing the real
 * contents of a folder: sub-folders, then the files whose extension is one of the "FilterListed"
 * extra's (all files without that extra). It starts in the folder named by the system property
 * "exfilepicker.dir", else in the external storage directory. Tapping a folder opens it, ".."
 * goes up, tapping a file returns RESULT_OK with an ExFilePickerParcelObject (the folder path
 * ending with a separator, the file name, count 1) under the key
 * ExFilePickerParcelObject.class.getCanonicalName(). Back returns RESULT_CANCELED without data.
 */
package ru.bartwell.exfilepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ExFilePickerActivity extends Activity {

	private static final String PARENT = "..";

	private String[] extensions;
	private File folder;
	private final List<File> entries = new ArrayList<File>();
	private ArrayAdapter<String> adapter;
	private TextView pathText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		extensions = getIntent().getStringArrayExtra("FilterListed");
		String start = System.getProperty("exfilepicker.dir");
		folder = start != null ? new File(start) : Environment.getExternalStorageDirectory();

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		pathText = new TextView(this);
		root.addView(pathText);
		TextView empty = new TextView(this);
		empty.setText("没有文件");
		empty.setVisibility(View.GONE);
		root.addView(empty);
		ListView list = new ListView(this);
		list.setEmptyView(empty);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open(entries.get(position));
			}
		});
		root.addView(list, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		setContentView(root);
		showFolder(folder);
	}

	private void open(File entry) {
		if (entry == null) {
			showFolder(folder.getParentFile());
		} else if (entry.isDirectory()) {
			showFolder(entry);
		} else {
			String path = folder.getAbsolutePath();
			if (!path.endsWith(File.separator)) {
				path += File.separator;
			}
			ExFilePickerParcelObject result = new ExFilePickerParcelObject(path,
					new ArrayList<String>(Collections.singletonList(entry.getName())), 1);
			Intent data = new Intent();
			data.putExtra(ExFilePickerParcelObject.class.getCanonicalName(), result);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	private void showFolder(File dir) {
		folder = dir;
		setTitle(dir.getName());
		pathText.setText(dir.getAbsolutePath());
		entries.clear();
		List<String> labels = new ArrayList<String>();
		if (dir.getParentFile() != null) {
			// null stands for the parent folder
			entries.add(null);
			labels.add(PARENT);
		}
		File[] children = dir.listFiles();
		if (children != null) {
			Arrays.sort(children);
			for (File child : children) {
				if (child.isDirectory()) {
					entries.add(child);
					labels.add(child.getName() + File.separator);
				}
			}
			for (File child : children) {
				if (child.isFile() && accepted(child.getName())) {
					entries.add(child);
					labels.add(child.getName());
				}
			}
		}
		adapter.clear();
		adapter.addAll(labels);
		adapter.notifyDataSetChanged();
	}

	private boolean accepted(String name) {
		if (extensions == null) {
			return true;
		}
		int dot = name.lastIndexOf('.');
		String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
		for (String e : extensions) {
			if (e.toLowerCase(Locale.US).equals(ext)) {
				return true;
			}
		}
		return false;
	}
}
