// Stand-in for the Umeng community SDK's MessageCount: the user's unread community messages.
package com.umeng.comm.core.beans;

public class MessageCount {

	public int unReadTotal;
}
