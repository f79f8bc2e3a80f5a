package com.tallefen.car.support;

import org.junit.After;
import org.junit.Before;

import standin.server.VendorServer;

/** A test class on the app's screens: the server stand-in afresh before each test, the screens opened through Screens closed after it. */
public abstract class OnScreens {
	protected VendorServer server;

	@Before
	public void startServer() {
		server = Support.server();
	}

	@After
	public void closeScreens() {
		Screens.closeAll();
	}
}
