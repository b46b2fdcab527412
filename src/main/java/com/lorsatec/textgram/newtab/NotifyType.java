/*
 * Maps a notification name to its kind: "new" gives news, and any other name, null included, gives
 * nums.
 */
package com.lorsatec.textgram.newtab;

public enum NotifyType {
    news("new"),nums("");
    private String name = "";

    NotifyType(String name) {
        this.name = name;
    }
    public static NotifyType getType(String name) {
        return news.name.equals(name) ? news : nums;
    }
}
