/*
 * Holds one MergeReportManager, created when this class is first initialized and shared by all
 * callers.
 */
package com.vallania.sdk.track.merge;

/**
 * Merge Report 管理器单例持有者
 */
public abstract class MergeReportHolder {

    public static final MergeReportManager instance = new MergeReportManager();

}
