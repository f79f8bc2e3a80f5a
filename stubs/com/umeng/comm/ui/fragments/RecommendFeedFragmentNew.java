// Stand-in for the Umeng community UI's RecommendFeedFragmentNew (recommended feeds): a plain screen
// saying what it is.
package com.umeng.comm.ui.fragments;

public class RecommendFeedFragmentNew extends FeedScreenFragment {

	@Override
	String describe() {
		return "热门：社区推荐动态（友盟社区服务）";
	}
}
