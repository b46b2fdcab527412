/*
 * Pairs an ActivityPicListModel with an isGotoPicDetail flag, both set by its constructor.
 */
package com.lorsatec.textgram.activity;

public class PicListTag {
    public boolean isGotoPicDetail = true;
    public ActivityPicListModel picListModel;

    public PicListTag(ActivityPicListModel model, boolean gotoPicDetail) {
        picListModel=model;
        isGotoPicDetail=gotoPicDetail;
    }
}
