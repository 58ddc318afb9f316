package com.vallania.sdk.flow.components.video;

public final class VideoPlayState {
    public boolean isReady;
    public boolean isSkipped;
    public boolean isDone;
    public String title;
    public String tag;

    public VideoPlayState() {
        this.title = "";
        this.tag = "";
    }
}
