// Stand-in for the Umeng community SDK's CommConfig: the process-wide community state (logged-in
// user and unread count). Not logged in means an empty CommUser (no id).
package com.umeng.comm.core.beans;

public class CommConfig {

	private static final CommConfig sConfig = new CommConfig();

	public CommUser loginedUser = new CommUser();
	public MessageCount mMessageCount = new MessageCount();

	public static CommConfig getConfig() {
		return sConfig;
	}
}
