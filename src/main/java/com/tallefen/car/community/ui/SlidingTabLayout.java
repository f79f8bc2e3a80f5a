package com.tallefen.car.community.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs for a ViewPager, one per page, each inflated from the custom tab layout and
 * titled with the adapter's page title. Tapping a tab shows its page; a bar under the tabs follows
 * the pager as it scrolls, in the colour the colorizer (or the selected indicator colours) gives
 * for the position. The row scrolls sideways when the tabs do not fit, unless they are spread
 * evenly over the width.
 */
public class SlidingTabLayout extends HorizontalScrollView {
	private static final int INDICATOR_HEIGHT_DP = 3;
	private static final int SCROLL_OFFSET_DP = 48;
	private static final int DEFAULT_INDICATOR_COLOR = 0xFF33B5E5;

	/**
	 * Gives the indicator colour for the tab at a position.
	 */
	public interface TabColorizer {
		int getIndicatorColor(int position);
	}

	private final TabStrip tabStrip;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener pageChangeListener;
	private PageListener pageListener;
	private int tabViewLayoutId;
	private int tabViewTextViewId;
	private boolean distributeEvenly;

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// The strip fills the width when the tabs are fewer than the row is wide.
		setFillViewport(true);
		tabStrip = new TabStrip(context);
		addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	/**
	 * Each tab is inflated from layoutResId and titled through its TextView textViewId.
	 */
	public void setCustomTabView(int layoutResId, int textViewId) {
		tabViewLayoutId = layoutResId;
		tabViewTextViewId = textViewId;
	}

	public void setSelectedIndicatorColors(int... colors) {
		tabStrip.colorizer = null;
		tabStrip.indicatorColors = colors;
		tabStrip.invalidate();
	}

	public void setCustomTabColorizer(TabColorizer colorizer) {
		tabStrip.colorizer = colorizer;
		tabStrip.invalidate();
	}

	/**
	 * When true every tab gets the same share of the width.
	 */
	public void setDistributeEvenly(boolean distributeEvenly) {
		this.distributeEvenly = distributeEvenly;
	}

	/**
	 * The listener hears the pager's page changes through this layout, which follows them too.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		pageChangeListener = listener;
	}

	public void setViewPager(ViewPager viewPager) {
		tabStrip.removeAllViews();
		if (this.viewPager != null && pageListener != null) {
			this.viewPager.removeOnPageChangeListener(pageListener);
			pageListener = null;
		}
		this.viewPager = viewPager;
		if (viewPager != null) {
			pageListener = new PageListener();
			viewPager.addOnPageChangeListener(pageListener);
			populateTabs();
		}
	}

	private void populateTabs() {
		PagerAdapter adapter = viewPager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
			TextView titleView = (TextView) tabView.findViewById(tabViewTextViewId);
			titleView.setText(adapter.getPageTitle(i));
			if (distributeEvenly) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
				tabView.setLayoutParams(lp);
			}
			final int position = i;
			tabView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position);
				}
			});
			tabStrip.addView(tabView);
		}
		int current = viewPager.getCurrentItem();
		tabStrip.onPageScrolled(current, 0f);
		selectTab(current);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (viewPager != null) {
			scrollToTab(viewPager.getCurrentItem(), 0);
		}
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabStrip.getChildCount(); i++) {
			tabStrip.getChildAt(i).setSelected(i == position);
		}
	}

	/**
	 * Keeps the tab under the indicator in view, a little in from the left edge.
	 */
	private void scrollToTab(int position, int positionOffset) {
		if (position < 0 || position >= tabStrip.getChildCount()) {
			return;
		}
		View tab = tabStrip.getChildAt(position);
		int targetX = tab.getLeft() + positionOffset;
		if (position > 0 || positionOffset > 0) {
			targetX -= dp(SCROLL_OFFSET_DP);
		}
		scrollTo(targetX, 0);
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	private class PageListener implements ViewPager.OnPageChangeListener {
		private int scrollState;

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (position >= 0 && position < tabStrip.getChildCount()) {
				tabStrip.onPageScrolled(position, positionOffset);
				View tab = tabStrip.getChildAt(position);
				scrollToTab(position, (int) (tab.getWidth() * positionOffset));
			}
			if (pageChangeListener != null) {
				pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// A tap jumps without scroll callbacks, so the indicator is moved here as well.
			if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
				tabStrip.onPageScrolled(position, 0f);
				scrollToTab(position, 0);
			}
			selectTab(position);
			if (pageChangeListener != null) {
				pageChangeListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			scrollState = state;
			if (pageChangeListener != null) {
				pageChangeListener.onPageScrollStateChanged(state);
			}
		}
	}

	/**
	 * The row of tab views; it draws the indicator bar under the current tab, sliding and blending
	 * toward the next tab while the pager moves.
	 */
	private static class TabStrip extends LinearLayout {
		private final Paint indicatorPaint = new Paint();
		private final int indicatorHeight;
		private int selectedPosition;
		private float selectionOffset;
		TabColorizer colorizer;
		int[] indicatorColors = {DEFAULT_INDICATOR_COLOR};

		TabStrip(Context context) {
			super(context);
			setWillNotDraw(false);
			indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, INDICATOR_HEIGHT_DP,
					getResources().getDisplayMetrics());
		}

		void onPageScrolled(int position, float positionOffset) {
			selectedPosition = position;
			selectionOffset = positionOffset;
			invalidate();
		}

		private int colorAt(int position) {
			if (colorizer != null) {
				return colorizer.getIndicatorColor(position);
			}
			return indicatorColors[position % indicatorColors.length];
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			int count = getChildCount();
			if (count == 0 || selectedPosition >= count) {
				return;
			}
			View selected = getChildAt(selectedPosition);
			float left = selected.getLeft();
			float right = selected.getRight();
			int color = colorAt(selectedPosition);
			if (selectionOffset > 0f && selectedPosition < count - 1) {
				View next = getChildAt(selectedPosition + 1);
				left = selectionOffset * next.getLeft() + (1f - selectionOffset) * left;
				right = selectionOffset * next.getRight() + (1f - selectionOffset) * right;
				color = blend(colorAt(selectedPosition + 1), color, selectionOffset);
			}
			indicatorPaint.setColor(color);
			int height = getHeight();
			canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
		}

		private static int blend(int color1, int color2, float ratio) {
			float inverse = 1f - ratio;
			int a = (int) (((color1 >>> 24) & 0xff) * ratio + ((color2 >>> 24) & 0xff) * inverse);
			int r = (int) (((color1 >> 16) & 0xff) * ratio + ((color2 >> 16) & 0xff) * inverse);
			int g = (int) (((color1 >> 8) & 0xff) * ratio + ((color2 >> 8) & 0xff) * inverse);
			int b = (int) ((color1 & 0xff) * ratio + (color2 & 0xff) * inverse);
			return (a << 24) | (r << 16) | (g << 8) | b;
		}
	}
}
