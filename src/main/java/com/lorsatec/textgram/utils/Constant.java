/*
 * Holds the app's shared constants as static fields: base addresses for the API and image servers,
 * the shared-preference file name and key strings, output image sizes, request and result codes,
 * bottom-tab IDs and the Chinese labels used in share statistics. SERVER_HOST and IMAGE_HOST are
 * the only fields that are not final, so code elsewhere can reassign them at runtime. The other
 * values are compile-time constants and get copied into the classes that use them.
 */
package com.lorsatec.textgram.utils;

/**
 * 常量参数
 */
public class Constant {

    public static final boolean Test = false;

    /**
     * Not final, so its value can be replaced at runtime; readers must fetch it each time rather
     * than keep a copy.
     */
    public static String SERVER_HOST = "http://api-host.example/";

    public static String IMAGE_HOST = "http://image-host.example/";

    public static final String KEY = "Fragment.currentLang";

    public static final String LORSATEC_SHAREDPREFERENCE_NAME = "lorsatec_sp";

    /*
     * 包含以取系统下载的常量参数
     */
    public static final String HOT = "hot";
    public static final String TIME = "time";
    public static final String FEATURED = "featured";
    public static final String NEWSNUM = "newsNum";

    public static final String CLASSID = "classId";
    public static final String CATEGORY = "category";
    public static final String KEYWORD = "keyword";
    public static final String SEARCH = "search";
    public static final String DOWNLOADS = "downloads";
    public static final String FIRST_INSTALL = "first_install";
    public static final String last_pic_des = "last_pic_des";
    public static final String last_snsname_which_at_friends = "last_snsname_which_at_friends";
    public static final String origin = "origin";
    public static final String WAY = "way";
    public static final String WEIXIN="weixin";
    public static final String defalut = "defalut";

    public static final String UPLOAD = "upload";
    public static final String TAB = "prophouse_tab";
    public static final String TOP = "top";
    public static final String MARK_TIPS = "mark_tips";

    public static final int pendantScriptTextVersion = 20;

    /**
     * 640x640 matches uiWidth and ImageManager.MAX_WITHD, so the sizing code and the output sizes
     * agree on 640 px.
     */
    public static final int OUTPUT_WIDTH = 640;

    public static final int OUTPUT_HEIGHT = 640;

    public static final int HEAD_OUTPUT_WIDTH = 200;

    public static final int HEAD_OUTPUT_HEIGHT = 200;

    /** 拍照 返回值 */
    public final static int CAPUTRE = 0;
    /** 相册 */
    public final static int GETIMAGE = 1;
    /** 添加对白 */
    public final static int ADD_DUIBAI = 3;
    /** 增加贴纸 */
    public final static int ADD_TIEZHI = 4;
    /**
     * Shares the values 0 and 1 with CAPUTRE and GETIMAGE, so the two pairs can only be told apart
     * by where they are used.
     */
    public final static int NewuserActivity = 0;
    public final static int LoginActivity2 = 1;
    /** 开始跟新数据库 */
    @Deprecated
    public final static int UPDATE_SENTENCES = 11;
    /**
     * 0x0A is 10 in decimal, which no other code in this class uses.
     */
    public final static int timeline_item_requestcode = 0x0A;

    /** 底部按钮组事件 */
    public final static int DIALOG_BASIC = 5;
    public final static int PHOTO_WITH_DATA = 6;
    /**
     * Tab IDs run from 100 to 107 in a row, above the small request codes, so they can't collide
     * with them.
     */
    public final static int HOME = 100;
    public final static int HAOYOUDONGTAI = 101;
    public final static int XIAOXI = 102;
    public final static int ZHAOHAOYOU = 103;
    public final static int FENSI = 104;
    public final static int HUODONG = 105;
    public final static int GUANGCHANG = 106;
    public final static int DAREN = 107;

    /** 固定参数 手机适配的最终依据版分辨率为 */
    public final static int uiWidth = 640;

    public final static int GOTOSENDFEEDACTIVITY = 7;
    public static final int cancel = 400;

    /**
     * Groups the string keys for ShowMsgActivity under its name: a title, a message and thumbnail
     * data.
     */
    public static final class ShowMsgActivity {
        public static final String STitle = "showmsg_title";
        public static final String SMessage = "showmsg_message";
        public static final String BAThumbData = "showmsg_thumb_data";
    }

    // ==================分享的统计============

    public static final String haoyoudongtai = "好友动态";
    public static final String xiaoxi = "消息";
    public static final String zhaohaoyou = "找好友";
    public static final String fensi = "粉丝";
    public static final String guangzhuzhong = "关注中";
    public static final String activityhuodong = "活动活动";
    public static final String activityguangchang = "活动广场";
    public static final String tuijian = "推荐";
}
