/*
 * The implicit no-argument constructor and one getter and setter per field give this class the
 * bean shape that JSON mappers use. code defaults to 0, and the five string fields stay null until
 * set.
 */
package com.dorvotra.powerapp.sysservice;

/**
 * 人脸识别结果，以JSON回调给页面
 */
public class FaceCallbackBean {
    private int code;
    private String bestface;
    private String bestInfo;
    private String nextface;
    private String nextInfo;
    private String clipedBestface;

    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public String getBestface() { return bestface; }
    public void setBestface(String bestface) { this.bestface = bestface; }
    public String getBestInfo() { return bestInfo; }
    public void setBestInfo(String bestInfo) { this.bestInfo = bestInfo; }
    public String getNextface() { return nextface; }
    public void setNextface(String nextface) { this.nextface = nextface; }
    public String getNextInfo() { return nextInfo; }
    public void setNextInfo(String nextInfo) { this.nextInfo = nextInfo; }
    public String getClipedBestface() { return clipedBestface; }
    public void setClipedBestface(String clipedBestface) { this.clipedBestface = clipedBestface; }
}
