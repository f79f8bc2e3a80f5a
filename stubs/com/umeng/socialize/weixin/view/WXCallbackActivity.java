// Stand-in for the Umeng social SDK's WXCallbackActivity (WeChat's reply entry): a plain Activity
// that finishes, as there is no WeChat client to reply.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
