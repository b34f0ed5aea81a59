/*
 * Base class of the JavaScript services; getActivity maps a page's handle id to its registered
 * activity, or to null once it is unregistered.
 */
package com.dorvotra.powerapp.core;

import android.app.Activity;

import com.dorvotra.powerapp.PowerApplication;

public class BaseService {
    public Activity getActivity(int handleId) {
        return PowerApplication.getInstance().getServiceManagerInstance().getActivity(handleId);
    }
}
