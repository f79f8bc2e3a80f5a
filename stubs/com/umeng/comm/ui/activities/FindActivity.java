// Stand-in for the Umeng community UI's FindActivity (the user's community corner): a plain screen
// built in code naming the user passed in extra "user".
package com.umeng.comm.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.umeng.comm.core.beans.CommUser;

public class FindActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommUser user = (CommUser) getIntent().getSerializableExtra("user");
		TextView text = new TextView(this);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		text.setPadding(pad, pad, pad, pad);
		text.setText("发现：" + (user == null || user.name == null ? "" : user.name) + " 的社区消息与关注（友盟社区服务）");
		setContentView(text);
	}
}
