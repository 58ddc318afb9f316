package com.my.target.common.menu;

/**
 * Plain stand-in for the myTarget SDK's menu action: the one member that com.my.target's files
 * read is its title.
 */
public class MenuAction {

    public final String title;

    public MenuAction(String title) {
        this.title = title;
    }
}
