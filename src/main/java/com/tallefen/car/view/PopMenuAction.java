package com.tallefen.car.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A pop-up panel shown over the activity's content: a dimmed cover with the given content view
 * sliding in from the top (from 0, a drop-down under the action bar) or from the bottom (from 1,
 * an action sheet). It lives as a view-less fragment in the given FragmentManager; its views are
 * added to the activity's content frame and removed when the fragment goes away, which is when the
 * listener hears onDismiss.
 */
public class PopMenuAction extends Fragment {
	private static final String TAG = "PopMenuAction";
	private static final int COVER_COLOR = 0x88000000;
	private static final int ANIMATION_DURATION = 200;

	private FragmentManager mFragmentManager;
	private View mContentView;
	private int mFrom;
	private boolean mCancelableOnTouchOutside;
	private ActionSheetListener mListener;

	private FrameLayout mCover;
	private ViewGroup mRoot;
	private boolean mDismissed;
	// Set when the cover is tapped, so onDismiss can tell a cancel from a dismiss by code.
	private boolean mCancelled;

	public interface ActionSheetListener {
		void onDismiss(PopMenuAction actionSheet, boolean isCancel);

		void onOtherButtonClick(PopMenuAction actionSheet, int index);
	}

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(context, fragmentManager);
	}

	public void setActionSheetListener(ActionSheetListener listener) {
		mListener = listener;
	}

	/**
	 * Removes the panel. The listener's onDismiss follows once the fragment is taken down.
	 * Calling it again does nothing.
	 */
	public void dismiss() {
		if (mDismissed) {
			return;
		}
		mDismissed = true;
		mFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An instance the system restores (after a configuration change) has lost its content
		// view and builder settings, so it takes itself down instead of covering the screen.
		if (mFragmentManager == null) {
			mFragmentManager = getFragmentManager();
			dismiss();
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (mDismissed) {
			return null;
		}
		mRoot = (ViewGroup) getActivity().findViewById(android.R.id.content);

		mCover = new FrameLayout(getActivity());
		mCover.setBackgroundColor(COVER_COLOR);
		mCover.setClickable(true);
		mCover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCancelableOnTouchOutside) {
					mCancelled = true;
					dismiss();
				}
			}
		});

		// A vertical LinearLayout: callers size their content with LinearLayout.LayoutParams (the
		// device list sets its height from the number of devices), which it keeps; content without
		// them gets the full width and its own height.
		LinearLayout panel = new LinearLayout(getActivity());
		panel.setOrientation(LinearLayout.VERTICAL);
		// Taps on the panel itself must not reach the cover.
		panel.setClickable(true);
		if (mContentView != null) {
			panel.addView(mContentView);
		}
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = mFrom == 0 ? Gravity.TOP : Gravity.BOTTOM;
		mCover.addView(panel, lp);

		mRoot.addView(mCover, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		TranslateAnimation slideIn = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, mFrom == 0 ? -1 : 1, Animation.RELATIVE_TO_SELF, 0);
		slideIn.setDuration(ANIMATION_DURATION);
		panel.startAnimation(slideIn);
		return null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mDismissed = true;
		if (mRoot != null && mCover != null) {
			mRoot.removeView(mCover);
		}
		if (mListener != null) {
			mListener.onDismiss(this, mCancelled);
		}
	}

	public static class Builder {
		private final Context mContext;
		private final FragmentManager mFragmentManager;
		private View mContentView;
		private int mFrom;
		private boolean mCancelableOnTouchOutside;

		public Builder(Context context, FragmentManager fragmentManager) {
			mContext = context;
			mFragmentManager = fragmentManager;
		}

		public Builder setContentView(View contentView) {
			mContentView = contentView;
			return this;
		}

		/**
		 * 0 drops the panel from the top of the content, 1 raises it from the bottom.
		 */
		public Builder setFrom(int from) {
			mFrom = from;
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			mCancelableOnTouchOutside = cancelable;
			return this;
		}

		public PopMenuAction show() {
			PopMenuAction action = (PopMenuAction) Fragment.instantiate(mContext, PopMenuAction.class.getName());
			action.mFragmentManager = mFragmentManager;
			action.mContentView = mContentView;
			action.mFrom = mFrom;
			action.mCancelableOnTouchOutside = mCancelableOnTouchOutside;
			mFragmentManager.beginTransaction().add(action, TAG).commit();
			return action;
		}
	}
}
