/*
 * Draws a small unread-message badge and places it in a parent layout. The (Context, ViewGroup)
 * constructor sets the badge background and remembers the parent. Each beAddTo* method builds
 * square RelativeLayout parameters of badge_hw pixels, anchors the badge to the parent's right
 * edge with margins from dimension resources for that screen, and adds it. beRemovedFromViewGroup
 * detaches it, and must run before the badge is added again, because Android refuses to add a View
 * that still has a parent.
 */
package com.tallefen.car.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dalbetia.car.R;

public class BadgeView extends View{

	/**
	 * Set only by the (Context, ViewGroup) constructor; every placement method and the removal
	 * method depend on it.
	 */
	private ViewGroup viewGroup;
	
	/*
	 * 未读消息圈或点
	 * */
	public BadgeView(Context context,ViewGroup viewGroup) {
		super(context);
		this.setBackgroundResource(R.drawable.bg_badge);
		this.viewGroup = viewGroup;
	}
	
	/**
	 * A badge inflated from XML gets neither the background nor a parent reference, so the
	 * placement methods need the other constructor.
	 */
	public BadgeView(Context context,AttributeSet attrs){
		super(context, attrs);
	}

	/**
	 * 
	 * @description 告诉viewGroup，我已经就位
	 */
	public void beAddToViewGroup(){
		// These layout rules and margins only take effect when viewGroup is a RelativeLayout.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.badge_hw), getResources().getDimensionPixelSize(R.dimen.badge_hw));
		lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.badge_margin_right);
		lp.topMargin = getResources().getDimensionPixelSize(R.dimen.badge_margin_top);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		viewGroup.addView(this,lp);
	}
	
	/**
	 * 
	 * @description 告诉viewGroup，我已经就位
	 */
	public void beAddToMsgCenter(){
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.badge_hw), getResources().getDimensionPixelSize(R.dimen.badge_hw));
		lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.msg_badge_margin_right);
		lp.topMargin = getResources().getDimensionPixelSize(R.dimen.msg_badge_margin_top);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		viewGroup.addView(this,lp);
	}

	public void beAddToAcMoreView() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.badge_hw), getResources().getDimensionPixelSize(R.dimen.badge_hw));
		lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.ac_more_badge_margin_right);
		lp.topMargin = getResources().getDimensionPixelSize(R.dimen.ac_more_badge_margin_top);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		viewGroup.addView(this,lp);
	}

	/**
	 * Same pattern as beAddToAcMoreView, but it uses the ac_more410 margin resources.
	 */
	public void beAddTo410AcMoreView() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.badge_hw), getResources().getDimensionPixelSize(R.dimen.badge_hw));
		lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.ac_more410_badge_margin_right);
		lp.topMargin = getResources().getDimensionPixelSize(R.dimen.ac_more410_badge_margin_top);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		viewGroup.addView(this,lp);
	}

	public void beAddToSettingView() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.badge_hw), getResources().getDimensionPixelSize(R.dimen.badge_hw));
		lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.setting_badge_margin_right);
		lp.topMargin = getResources().getDimensionPixelSize(R.dimen.setting_badge_margin_top);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		viewGroup.addView(this,lp);
	}

	/**
	 * Unlike the other placements, this one centres the badge vertically and sets no top margin.
	 */
	public void beAddToUpdateView() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.badge_hw), getResources().getDimensionPixelSize(R.dimen.badge_hw));
		lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.update_badge_margin_right);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		viewGroup.addView(this,lp);
	}

	/**
	 * 
	 * @description 从viewGroup中移除自己
	 */
	public void beRemovedFromViewGroup(){
		// After removal, any beAddTo* method can place the badge again.
		viewGroup.removeView(this);
	}
}
