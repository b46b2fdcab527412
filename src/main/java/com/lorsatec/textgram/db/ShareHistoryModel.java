/*
 * Holds one grouped share-history row: time, network name and comma-joined recipients.
 */
package com.lorsatec.textgram.db;

public class ShareHistoryModel {
    public long createTime = 0;
    public String atNames = "";
    public String snsName = "";
}
