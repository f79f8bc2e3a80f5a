// Stand-in for the Umeng community UI's MvpUnReadMsgView: a view told the unread message count.
package com.umeng.comm.ui.mvpview;

import com.umeng.comm.core.beans.MessageCount;

public interface MvpUnReadMsgView {

	void onFetchUnReadMsg(MessageCount unreadMsg);
}
