/*
 * Pairs a NewsModel with two public flags, isGotoPicDetail and isGotoUserInfoPage, all set by its
 * constructor.
 */
package com.lorsatec.textgram.activity;

import com.lorsatec.textgram.newtab.NewsModel;

public class NewsModelTag {

    public NewsModel mNewsModel;
    public boolean isGotoPicDetail = true;
    public boolean isGotoUserInfoPage = true;

    public NewsModelTag(NewsModel mActivityModel, boolean isGoto, boolean isGotoUserInfoPage) {
        mNewsModel = mActivityModel;
        isGotoPicDetail = isGoto;
        this.isGotoUserInfoPage = isGotoUserInfoPage;
    }
}
