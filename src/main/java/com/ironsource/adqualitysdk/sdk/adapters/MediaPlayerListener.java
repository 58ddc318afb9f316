package com.ironsource.adqualitysdk.sdk.adapters;

import android.media.MediaPlayer;

public interface MediaPlayerListener {
    public void onMediaPlayerEvent(MediaPlayerSource producer, MediaPlayer player);
}
