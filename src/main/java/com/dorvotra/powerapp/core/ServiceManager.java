/*
 * Registry shared by the WebView screens and the services. It holds five named service objects,
 * created once in the constructor, and a map from handle id to live activity that WindowActivity
 * fills on create and empties on destroy. Services call getActivity to find the screen that called
 * them.
 */
package com.dorvotra.powerapp.core;

import android.app.Activity;

import com.dorvotra.powerapp.service.PowerFace;
import com.dorvotra.powerapp.service.PowerPay;
import com.dorvotra.powerapp.service.PowerStorage;
import com.dorvotra.powerapp.service.PowerVivaCheckBla;
import com.dorvotra.powerapp.service.PowerWidgetOne;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The JavaScript services by name and the open WindowActivity instances by handle id. */
public class ServiceManager {
    private Map<String, BaseService> services = new HashMap<String, BaseService>();
    /**
     * A concurrent map, because JavaScript interface methods run on a background thread while the
     * UI thread registers and removes activities.
     */
    private Map<Integer, Activity> activities = new ConcurrentHashMap<Integer, Activity>();
    private int lastHandleId = 0;

    public ServiceManager() {
        services.put("pexStorage", new PowerStorage());
        services.put("pexPay", new PowerPay());
        services.put("pexFace", new PowerFace());
        services.put("pexVivaCheckBla", new PowerVivaCheckBla());
        services.put("pexWidgetOne", new PowerWidgetOne());
    }

    public BaseService getService(String name) {
        return services.get(name);
    }

    public Map<String, BaseService> getServices() {
        return services;
    }

    public int registerActivity(Activity activity) {
        // Pre-increment makes ids start at 1 and never reuses an id, so a stale id finds nothing
        // after unregister.
        activities.put(++lastHandleId, activity);
        return lastHandleId;
    }

    public void unregisterActivity(int handleId) {
        activities.remove(handleId);
    }

    public Activity getActivity(int handleId) {
        return activities.get(handleId);
    }

    public List<Activity> getAllActivity() {
        // Returns a new list, so callers can iterate it while activities register or unregister.
        return new ArrayList<Activity>(activities.values());
    }
}
