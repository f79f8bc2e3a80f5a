/*
 * Takes the feedback text from the input box and passes it, with a fixed subject, to shareMsg,
 * then closes the screen.
 */
package com.tallefen.car.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dalbetia.car.R;
import com.tallefen.car.util.ToastUtil;

/**
 * 意见反馈: the typed feedback is handed to the phone's mail or messaging app.
 */
public class FeedBackActivity extends BaseActivity {
	private EditText contentEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		contentEdit = (EditText) findViewById(R.id.feedbackContent);
	}

	/**
	 * Blank or spaces-only text fails the trim and isEmpty check. It only shows a warning toast at
	 * the top and keeps the screen open for typing.
	 */
	public void send(View view) {
		String content = contentEdit.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			ToastUtil.showWarnToast(this, "请输入反馈内容", ToastUtil.Position.TOP);
			return;
		}
		shareMsg("意见反馈", content);
		finish();
	}

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}
}
