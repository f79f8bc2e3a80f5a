/*
 * Inherits all behaviour from Umeng's WeChat callback activity and adds nothing.
 */
package com.dalbetia.car.tailg.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{}
