// Stand-in for the Umeng community UI's TopicFragment (community topics): a plain screen saying what
// it is.
package com.umeng.comm.ui.fragments;

public class TopicFragment extends FeedScreenFragment {

	public static TopicFragment newTopicFragment() {
		return new TopicFragment();
	}

	@Override
	String describe() {
		return "话题：社区话题（友盟社区服务）";
	}
}
