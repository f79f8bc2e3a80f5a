/*
 * Stand-in for the vendored ZXing scanner activity. There is no camera here: the screen (built in
 * code) has a field where the code is typed, and OK returns it as RESULT_OK with the string extra
 * "RESULT", as the scanner returned a decoded code. Back returns RESULT_CANCELED.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CaptureActivity extends Activity {

	private EditText codeInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("扫描二维码");
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				getResources().getDisplayMetrics());

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);

		TextView prompt = new TextView(this);
		prompt.setText("输入条码内容");
		root.addView(prompt);

		codeInput = new EditText(this);
		codeInput.setHint("条码");
		codeInput.setSingleLine(true);
		codeInput.setInputType(InputType.TYPE_CLASS_TEXT);
		root.addView(codeInput, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		Button ok = new Button(this);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("RESULT", codeInput.getText().toString());
				setResult(RESULT_OK, data);
				finish();
			}
		});
		root.addView(ok, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		setContentView(root);
	}
}
