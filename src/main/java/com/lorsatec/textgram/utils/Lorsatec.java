/*
 * Collects static helpers and constants: nested classes of Chinese event labels for click, view
 * and count statistics, a 0/1 user class from the device UUID, and cached channel, phone-code and
 * version strings. UI picks picture-wall and detail image sizes from the screen width. It measures
 * the screen once, on the first call to either getter, and keeps the result in static fields.
 */
package com.lorsatec.textgram.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.wcw.utlis.Tools;

public class Lorsatec {

    public static final class usercategory {
        public static final int five = 5;
    }

    /**
     * Fetched on the first call and kept in a static field. If Tongji returns null, it is fetched
     * again on the next call.
     */
    public static String getChanelId(Context context) {
        if(chanelId==null){
            chanelId = Tongji.getChannelId(context);
        }
        return chanelId;
    }

    private static String chanelId;

    public static final class pendant {
    }

    public static final class bind {

    }

    public static final class message {
    }

    /**
     * 点击数据区域 - 统计点击事件
     */
    public static final class click {
        /** 切换--提示关注_确定关注按钮 */
        public static String ensuer_follow = "提示关注_点击确认";

        /**
         * The labels in this class are event names. The ones that are not final can be reassigned
         * at runtime. wenbenkuangMore uses the same text as taiciMore, so both record as one
         * event.
         */
        public static String app_start = "启动软件";

        public static final String add_wenzi = "写文字点击数";
        /** 添加贴纸 */
        public static String add_tiezhi = "加贴纸点击数";
        /** 添加台词 */
        public static String add_taici = "加台词点击数";
        /** 台词查看更多 */
        public static final String taiciMore = "台词查看更多";
        /** 贴纸查看更多 */
        public static final String tiezhiMore = "贴纸查看更多";
        /** 台词查看更多 */
        public static final String wenbenkuangMore = "台词查看更多";

        /** 未登录照片详情点击 */
        public static String unlogin_picdetail_click = "未登录照片详情点击";
        /** 未登录照片详情页登录按钮点击 */
        public static String unlogin_picdetail_loginbtn_click = "未登录照片详情页登录按钮点击";
        /** 未登录登录 */
        public static String unlogin_loginbtn_click = "登录";

        /** 加工页点击加贴纸 */
        public static String homepage_add_tiezhi_chick = "加贴纸点击";
        /** 加工页点击加文字 */
        public static String homepage_add_text_chick = "加文字点击";
        /** 加工页点击拍照 */
        public static String homepage_add_camera_chick = "拍照点击";
        /** 加工页点击道具屋 */
        public static String homepage_add_daojuwu_chick = "道具屋点击";

        /** 设置页访问次数 */
        public static String settings_page = "设置页访问次数";

        /** 设置页社区绑定点击数次 */
        public static String settings_page_bind_click = "设置页社区绑定点击数";
        /** 设置页社区绑定点击完成数次 */
        public static String settings_page_bind_success = "设置页社区绑定完成数";

        /** 设置页消息屏蔽数次 */
        public static String settings_page_message_pingbi = "消息屏蔽数";

        /** 加工页 完成点击次数 */
        public static String wancheng = "加工页完成点击数";

        /***短信提示的点击Key**/
        public static String sms_done= "sms_done";
        /***短信提示点击跳转类型*/
        public static String notify_to_where = "notify_to_where";

        /** 首页菜单 草稿箱点击次数*/
        public static String maintab_draft = "首页菜单草稿箱点击";
        /** 首页菜单 设置点击次数*/
        public static String maintab_set = "首页菜单设置点击";
        /** 首页菜单 反馈点击次数*/
        public static String maintab_feedback = "首页菜单反馈点击";
        /** 首页菜单 推荐给好友点击次数*/
        public static String maintab_tofriend = "首页菜单推荐给好友点击";
        /**广告点击统计**/
        public static String ad_click = "照片页广告点击";

        /** 邮件的点击Key **/
        public static final String email = "邮件";
        /** 短信的点击Key **/
        public static final String sms = "短信";
    }

    /**
     * 点击数据区域 - 统计连接及事件
     */
    public static final class view {
        
        /**
         * Event names for page visits and view-related counts.
         */
        public static final String gointosearch = "进入贴纸搜索页面";
        public static final String fromsearch = "使用搜索贴纸";
        public static final String bind = "社区绑定总次数";
        public static String follow = "提示关注";
        /**加工页点击次数统计**/
        public static String edit = "加工页访问次数";
        /**同步编辑页点击次数统计**/
        public static String syncedit = "同步编辑页访问次数";
    }

    /**
     * 点击数据区域 - 统计连接及数据
     */
    public static final class count {
        /**
         * Event names for counted actions, such as sends to WeChat.
         */
        public static final String sendfeedsCount = "照片发送feed数";
        public static final String picSendCount = "照片不发送数";
        public static final String messageexception = "百度透传内容异常";
        // 微信
        // 发送数
        public static final String toweixin = "发送到微信";
        public static final String toweixinsession = "发送到微信好友";
        public static final String toweixintimeline = "发送到微信朋友圈";
    }

    /*
     * 点击数据区域 - 捕捉网络请求异常
     */
    public static final class net_2 {
        /**
         * True when the text has "success" or has no "error" at all. An empty string gives true, a
         * text with both words gives true, and a null result throws.
         */
        public static boolean checkResult(String result) {
            return result.contains("success") || !result.contains("error");

        }

    }

    /**
     * 取uuid最后一段中数字字符的和，按奇偶返回0或1
     */
    public static int newGetUserClassCode(Context mContext) {
        // Adds the character codes, not the digit values, of the digits after the last '-'. Since
        // '0' is 48 (even), the parity still equals that of the digit sum; e.g. "ab12" gives
        // 49+50=99 and returns 1. With no '-', the whole UUID is scanned. If getUUID throws or
        // returns null, the result is 0.
        int sum =0;
        try{
            String temp = Tools.os.getUUID();
            temp = temp.substring(temp.lastIndexOf("-")+1);
            char ch = '0';
            for (int i=0;i<temp.length();i++) {
                ch = temp.charAt(i);
                if(ch<='9' && ch>='0'){
                    sum = sum + ch;
                }
            }
        }catch (Exception e) {
        }
        return (sum)%2;
    }

    private static String phoneCode;

    /**
     * Fetched once and cached in the static field; a null answer is fetched again on the next
     * call.
     */
    public static String getPhoneCode(Context context) {
        if (phoneCode == null) {
            phoneCode = Tools.os.getPhoneCode(context);
        }
        return phoneCode;
    }

    private static String appVersion;

    /**
     * Cached like getPhoneCode: fetched once, and fetched again only while the stored value is
     * null.
     */
    public static String getAppVersion(Context context) {
        if (appVersion == null) {
            appVersion = Tools.os.GetAppVersion(context);
        }
        return appVersion;
    }

    /**
     * 通用图片尺寸
     */
    public static final class UI {

        /** 照片墙小图 **/
        public static final int PICTURE_WALL_PIC_SMALL_SIZE = 120;
        /** 照片墙中图 **/
        public static final int PICTURE_WALL_PIC_MIDDLE_SIZE = 160;
        /** 照片墙大图 **/
        public static final int PICTURE_WALL_PIC_LARGE_SIZE = 220;

        /** 图片详情小图 **/
        public static final int IMAGE_DETAIL_PIC_SMALL_SIZE = 220;
        /** 图片详情中图 **/
        public static final int IMAGE_DETAIL_PIC_MIDDLE_SIZE = 360;
        /** 图片详情大图 **/
        public static final int IMAGE_DETAIL_PIC_LARGE_SIZE = 480;

        /**
         * Middle sizes apply until init runs on the first getter call.
         */
        public static int pictureWallPicSize = PICTURE_WALL_PIC_MIDDLE_SIZE;
        public static int imageDetailPicSize = IMAGE_DETAIL_PIC_MIDDLE_SIZE;

        /**
         * Runs init on the first call only; later calls return the stored size.
         */
        public static int getPictureWallPicWidth(Context context) {
            if (!hasInit) {
                init(context);
            }
            return pictureWallPicSize;
        }

        public static int getDetailPicWidth(Context context) {
            if (!hasInit) {
                init(context);
            }
            return imageDetailPicSize;
        }

        private static boolean hasInit = false;
        /**
         * These stay 480x800 until init reads the real display metrics.
         */
        public static int screenWidth = 480;
        public static int screenHeight = 800;

        /**
         * Widths under 320 get the small sizes, under 480 the middle sizes, and all others the
         * large sizes. Example: a 720 px screen gets 220 for the wall and 480 for the detail view.
         */
        private static void init(Context context) {
            if (context != null) {
                Resources resources = context.getResources();
                if (resources != null) {
                    DisplayMetrics dm = resources.getDisplayMetrics();
                    int width = dm.widthPixels;
                    int height = dm.heightPixels;
                    screenWidth = width;
                    screenHeight = height;
                    if (screenWidth < 320) {
                        pictureWallPicSize = PICTURE_WALL_PIC_SMALL_SIZE;
                        imageDetailPicSize = IMAGE_DETAIL_PIC_SMALL_SIZE;
                    } else if (screenWidth < 480) {
                        pictureWallPicSize = PICTURE_WALL_PIC_MIDDLE_SIZE;
                        imageDetailPicSize = IMAGE_DETAIL_PIC_MIDDLE_SIZE;
                    } else {
                        pictureWallPicSize = PICTURE_WALL_PIC_LARGE_SIZE;
                        imageDetailPicSize = IMAGE_DETAIL_PIC_LARGE_SIZE;
                    }
                    hasInit = true;
                }
            }
            // Runs when there is no context or no resources. A real 480 px screen gets the large
            // sizes above, but this fixed 480 falls in the middle tier because this branch
            // compares with <=.
            if (!hasInit) {
                // 默认采用800*480的分辨率
                screenWidth = 480;
                screenHeight = 800;
                if (screenWidth <= 320) {
                    pictureWallPicSize = PICTURE_WALL_PIC_SMALL_SIZE;
                    imageDetailPicSize = IMAGE_DETAIL_PIC_SMALL_SIZE;
                } else if (screenWidth <= 480) {
                    pictureWallPicSize = PICTURE_WALL_PIC_MIDDLE_SIZE;
                    imageDetailPicSize = IMAGE_DETAIL_PIC_MIDDLE_SIZE;
                } else {
                    pictureWallPicSize = PICTURE_WALL_PIC_LARGE_SIZE;
                    imageDetailPicSize = IMAGE_DETAIL_PIC_LARGE_SIZE;
                }
                hasInit = true;
            }
        }
    }
}
