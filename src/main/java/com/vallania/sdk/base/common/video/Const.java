/*
 * Integer codes for video failures. The two-digit values are error types, and the four-digit
 * values are extras that name the player or view step that failed. The two kinds travel together,
 * as in AdVideoView, which reports a view init failure as ERROR_TYPE_PLAYER_VIEW_CRASH with
 * ERROR_PLAYER_VIEW_EXTRA_CRASH_INIT.
 */
package com.vallania.sdk.base.common.video;

public class Const {
    //------------------------------------------- Video Error Codes -------------------------------------------
    public final static int ERROR_TYPE_FIRST_FRAME = 10; 
    public final static int ERROR_TYPE_PLAYER_CRASH = 11;
    public final static int ERROR_TYPE_PLAYER_VIEW_CRASH = 12;
    public final static int ERROR_PLAYER_EXTRA_CRASH_PREPARE = 1001;
    public final static int ERROR_PLAYER_EXTRA_CRASH_START = 1002;
    public final static int ERROR_PLAYER_EXTRA_CRASH_PAUSE = 1003;
    public final static int ERROR_PLAYER_EXTRA_CRASH_PROGRESS = 1004;
    public final static int ERROR_PLAYER_EXTRA_CRASH_RELEASE = 1005;
    public final static int ERROR_PLAYER_EXTRA_CRASH_SEEK_TO = 1006;
    public final static int ERROR_PLAYER_EXTRA_CRASH_VOLUME = 1007;
    public final static int ERROR_PLAYER_EXTRA_STUCK_TIMEOUT = 1008;
    /**
     * This value is the extra that AdVideoView.initVideoView sends when creating the player or the
     * display view throws.
     */
    public final static int ERROR_PLAYER_VIEW_EXTRA_CRASH_INIT = 1010;
    public final static int ERROR_PLAYER_VIEW_EXTRA_CRASH_PREPARE = 1011;
}
