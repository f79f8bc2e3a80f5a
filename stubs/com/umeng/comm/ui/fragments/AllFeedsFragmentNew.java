// Stand-in for the Umeng community UI's AllFeedsFragmentNew (all feeds): a plain screen saying what it is.
package com.umeng.comm.ui.fragments;

public class AllFeedsFragmentNew extends FeedScreenFragment {

	@Override
	String describe() {
		return "广场：社区全部动态（友盟社区服务）";
	}
}
