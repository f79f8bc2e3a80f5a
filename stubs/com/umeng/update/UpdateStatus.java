// Stand-in for the Umeng update SDK's UpdateStatus: the codes given to UmengUpdateListener
// (Yes = an update exists, No = none) and to UmengDialogButtonListener (the button pressed).
package com.umeng.update;

public class UpdateStatus {

	public static final int Yes = 0;
	public static final int No = 1;
	public static final int Update = 5;
	public static final int NotNow = 6;
}
