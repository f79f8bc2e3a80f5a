package com.tallefen.car.support;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric glue: Robolectric's own TabHost shadow keeps the tabs in a list and never puts their
 * indicators in the TabWidget, so the main screen would show no tab row. These shadows implement
 * nothing, which lets Android's own TabHost and TabSpec code run (indicators in the tab row, a
 * tap on one switches the tab). Registered in robolectric.properties.
 */
public final class RealTabHost {
	private RealTabHost() {
	}

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
