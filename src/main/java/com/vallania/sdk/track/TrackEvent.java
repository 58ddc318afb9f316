/*
 * Serializable record of one tracking event: id, name, priority, type, JSON payload, session,
 * storage time, status and hbFlag. Its eventType is also the EventProcessorProvider that
 * TrackHandler asks for a processor.
 */
package com.vallania.sdk.track;

import java.io.Serializable;

import org.json.JSONObject;

public final class TrackEvent implements Serializable {
    /**
     *  唯一id
     */
    public String eventId;
    public String eventName;
    public int eventPriority;
    public TrackEventType eventType;
    public JSONObject eventData;
    public String sessionId;

    public long eventStorageTime;
    public int eventStatus;
    public int hbFlag = 0;

    @Override
    public String toString() {
        return "TrackEvent{" +
                "eventId='" + eventId + '\'' +
                ", eventType=" + eventType +
                ", eventName='" + eventName + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", eventStatus=" + eventStatus +
                ", eventPriority=" + eventPriority +
                ", isHb=" + hbFlag +
                ", polling=" + 0 +
                ", eventStorageTime=" + eventStorageTime +
                ", eventData=" + eventData +
                '}';
    }
}
