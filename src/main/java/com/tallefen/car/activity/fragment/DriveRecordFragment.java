/*
 * Route map fragment whose resetActivityTitle override does nothing, leaving the title untouched.
 */
package com.tallefen.car.activity.fragment;

public class DriveRecordFragment extends RouteMapFragment {

    @Override
    protected void resetActivityTitle() {
    }
}
