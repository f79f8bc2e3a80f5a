package com.tallefen.car.support;

import org.junit.After;
import org.junit.Before;

import standin.server.VendorServer;

/** A test class with a vehicle stand-in: the server stand-in afresh before each test, the vehicle detached after it. */
public abstract class OnVehicle {
	protected VendorServer server;

	@Before
	public void startServer() {
		server = Support.server();
	}

	@After
	public void detachVehicle() {
		VehicleBluetooth.detach();
	}
}
