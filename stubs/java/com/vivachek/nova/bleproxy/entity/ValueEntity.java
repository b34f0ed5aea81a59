// Stand-in for the vivachek meter SDK (com.vivachek.nova.bleproxy), which no registry serves.
package com.vivachek.nova.bleproxy.entity;

/** One meter reading: value, time (ms) and type. */
public class ValueEntity {
    private final float value;
    private final long time;
    private final int type;

    public ValueEntity(float value, long time, int type) {
        this.value = value;
        this.time = time;
        this.type = type;
    }

    public float getValue() {
        return value;
    }

    public long getTime() {
        return time;
    }

    public int getType() {
        return type;
    }
}
