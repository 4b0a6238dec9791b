package com.tbruyelle.rxpermissions2;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Stand-in for RxPermissions (not served here): the base classes construct one and turn its
 * logging on, and nothing else is called. The app asks for permissions through ActivityCompat.
 */
public class RxPermissions {

    private boolean logging;

    public RxPermissions(FragmentActivity activity) {
    }

    public RxPermissions(Fragment fragment) {
    }

    public void setLogging(boolean logging) {
        this.logging = logging;
    }
}
