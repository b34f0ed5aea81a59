/*
 * Immutable band with a low bound, a high bound and its descriptive text, all set once in the
 * constructor.
 */
package com.dorvotra.powerapp.service.utils;

/**
 * 血糖分类标准
 */
public class GCbean {
    private float low;
    private float high;
    private String info;

    public GCbean(float low, float high, String info) {
        this.low = low;
        this.high = high;
        this.info = info;
    }

    public float getLow() {
        return low;
    }

    public float getHigh() {
        return high;
    }

    public String getInfo() {
        return info;
    }
}
