/*
 * Holds the text fields, link and integer placement and timing values of a companion entry as
 * plain mutable properties, tagged with the inherited type "companion". Instances come only from
 * create(). Every setter stores its value unchecked, string fields start as null and the four ints
 * start at 0 until set.
 */
package com.my.target;

import androidx.annotation.Nullable;

public class CompanionSettings extends SettingsBase {

    @Nullable
    private String title;
    @Nullable
    private String actionText;
    @Nullable
    private String footer;
    @Nullable
    private String text;
    @Nullable
    private String label;
    @Nullable
    private String url;
    private int position;
    private int priority;
    private int limit;
    private int duration;

    /**
     * Private so create() is the only way in, which guarantees type is always "companion".
     */
    private CompanionSettings() {
        type = "companion";
    }

    public static CompanionSettings create() {

        return new CompanionSettings();
    }

    public void setFooter(@Nullable String footer) {
        this.footer = footer;
    }

    public void setLabel(@Nullable String label) {
        this.label = label;
    }

    public void setText(@Nullable String text) {
        this.text = text;
    }

    public void setUrl(@Nullable String url) {
        this.url = url;
    }

    public void setActionText(@Nullable String actionText) {
        this.actionText = actionText;
    }

    public void setTitle(@Nullable String title) {
        this.title = title;
    }

    @Nullable
    public String getFooter() {
        return footer;
    }

    @Nullable
    public String getLabel() {
        return label;
    }

    public int getPosition() {
        return position;
    }

    public int getPriority() {
        return priority;
    }

    public int getLimit() {
        return limit;
    }

    public int getDuration() {
        return duration;
    }

    @Nullable
    public String getText() {
        return text;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Nullable
    public String getUrl() {
        return url;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Nullable
    public String getActionText() {
        return actionText;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
