/*
 * Holds one activity entry for ActivityPageAdapter. Every field starts at -1 or an empty string,
 * but the only constructor overwrites all nine, so those defaults never last past construction.
 */
package com.lorsatec.textgram.square;

public class ActivityItemModel {
    public int id = -1;
    public String title = "";
    public String descript = "";
    public String picUrl = "";
    public String des1 = "";
    public String joinCount = "";
    public String des2 = "";
    /**
     * ActivityPageAdapter fills the ongoing section only when this is 1. Any other value,
     * including the default -1, shows the finished section.
     */
    public int status = -1;
    public int weight = -1;

    public ActivityItemModel(int id, String title, String descript, String picUrl, String des1, String joinCount, String des2, int status, int weight) {
        this.id = id;
        this.title = title;
        this.descript = descript;
        this.picUrl = picUrl;
        this.des1 = des1;
        this.joinCount = joinCount;
        this.des2 = des2;
        this.status = status;
        this.weight = weight;
    }
}
