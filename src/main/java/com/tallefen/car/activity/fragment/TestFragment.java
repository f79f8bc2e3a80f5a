/*
 * Empty support-library fragment with only a public no-argument constructor.
 */
package com.tallefen.car.activity.fragment;

import android.support.v4.app.Fragment;

public class TestFragment extends Fragment {

    public TestFragment() {
    }
}
