/*
 * Looks up a resource id by reflection on the app's R class; for example, "R.string.errpage" reads
 * the field errpage of R$string. Any failure, including a name with fewer than three dot-separated
 * parts, yields null.
 */
package com.dorvotra.powerapp.core;

import com.dorvotra.powerapp.PowerApplication;

/** Resource ids of the app by name, e.g. getRID("R.string.errpage"). */
public class RService {
    public Object getRID(String name) {
        String[] parts = name.split("\\.");
        try {
            return Class.forName(PowerApplication.getInstance().getPackageName() + ".R$" + parts[1])
                    .getField(parts[2]).get(null);
        } catch (Exception e) {
            return null;
        }
    }
}
