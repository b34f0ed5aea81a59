/*
 * Process-wide entry point: onCreate stores the instance in a static field, loads the server host
 * into AppDefine and builds the single ServiceManager. Other classes reach the manager and the
 * RService through getInstance().
 */
package com.dorvotra.powerapp;

import android.app.Application;

import com.dorvotra.powerapp.core.RService;
import com.dorvotra.powerapp.core.ServiceManager;

public class PowerApplication extends Application {
    private static PowerApplication instance;
    private ServiceManager serviceManager;
    private RService rService = new RService();

    public static PowerApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppDefine.init(this);
        serviceManager = new ServiceManager();
    }

    public ServiceManager getServiceManagerInstance() {
        return serviceManager;
    }

    public RService getRserviceInstance() {
        return rService;
    }
}
