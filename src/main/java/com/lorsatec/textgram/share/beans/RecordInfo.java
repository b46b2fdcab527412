package com.lorsatec.textgram.share.beans;

/**
 * One share record, as ShareRecordAdapter holds them; the adapter reads nothing from it.
 */
public class RecordInfo {
}
