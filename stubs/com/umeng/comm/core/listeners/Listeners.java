// Stand-in for the Umeng community SDK's Listeners: callback types, and a click listener that logs
// the user in to the community before running its action.
package com.umeng.comm.core.listeners;

import android.content.Context;
import android.view.View;

import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.impl.CommunityFactory;
import com.umeng.comm.core.login.LoginListener;
import com.umeng.comm.core.nets.Response;
import com.umeng.comm.core.utils.CommonUtils;

public class Listeners {

	public interface CommListener {
		void onStart();

		void onComplete(Response response);
	}

	public interface SimpleFetchListener<T> {
		void onComplete(T response);
	}

	public static abstract class LoginOnViewClickListener implements View.OnClickListener {

		@Override
		public void onClick(final View v) {
			Context context = v.getContext();
			if (CommonUtils.isLogin(context)) {
				doAfterLogin(v);
				return;
			}
			CommunityFactory.getCommSDK(context).login(context, new LoginListener() {
				@Override
				public void onStart() {
				}

				@Override
				public void onComplete(int code, CommUser user) {
					if (CommonUtils.isLogin(v.getContext())) {
						doAfterLogin(v);
					}
				}
			});
		}

		protected abstract void doAfterLogin(View v);
	}
}
