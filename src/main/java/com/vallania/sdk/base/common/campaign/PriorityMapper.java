package com.vallania.sdk.base.common.campaign;

/**
 * Maps a request priority to the TaskExecutor lane that runs it:
 * 0 high-priority pool, 1 serial thread, 2 shared pool, 3 shared pool without retry.
 */
public abstract class PriorityMapper {

    public static int toLevel(int priority) {
        switch (priority) {
            case 1: // settings, bids
            case 3: // important tracking
                return 0;
            case 2: // tracking
                return 2;
            case 4: // event reports
                return 1;
            default:
                return 3;
        }
    }
}
