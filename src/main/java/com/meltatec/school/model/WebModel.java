/*
 * Holds a call request made of a func name, a ParamsBean of arguments and a callback string;
 * paramsString is static, so one value is shared by every instance.
 */
package com.meltatec.school.model;

public class WebModel {

    public String func;
    public ParamsBean params;

    public static String paramsString;

    public String callback;

    /**
     * One flat set of arguments for every func. Fields with initializers keep those values in any
     * instance built through the no-arg constructor unless they are set afterwards.
     */
    public static class ParamsBean {
        public String text = "打卡成功";
        public String imageBtn = "";
        public String titles = "";
        /**
         * tipsTime, endTimeStamp and startTimeStamp start as fixed non-empty numeric strings,
         * while most neighbouring strings start empty.
         */
        public String tipsTime = "1566900540000";
        public String endTimeStamp = "1566896940000";
        public String startTimeStamp = "1566900540000";
        public String refreshIdentifier = "";
        public String gender = "female";
        public String type;
        public String imgCount = "";
        public String appCode = "";
        public String uploadImgUrl = "";
        public String images = "";
        public String datetime;
        public String packageName = "";
        public String title = "";
        public String url;
        public String key;
        public String homeName;
        public String homeURL;
        public String webString1 = "";
        /**
         * navBarHidden and needExitBtn are plain ints, so they read 0 when never set.
         */
        public int navBarHidden = 0;
        public int needExitBtn = 0;
        public String callNowViewJS;
        public String callLastViewJS;
        public String lang = "";

        public String mode;

        public int num;

        public String value;

        public String msg;

        public String desc;

        public String icon;
        public String show;

        public String badgeNum;

        public String companyCode = "";

        public String messageName;

        public String messageURL;

        /**
         * 当前组织标识
         */
        public String orgId;

        /**
         * 当前登录人用户ID
         */
        public String memberId;

        public String fromClientId;



        public String password;
        public String username;
        public String myName;// 我的的用户名
        public String myURL; // 我的头像URL

        // 状态栏颜色值
        public String bgRGB;
        public String titleRGB;
        /**
         * The colour parts and setStatusBarColor are boxed Integers, so an unset value is null
         * rather than 0 and must be checked before unboxing.
         */
        public Integer rValue;
        public Integer gValue;
        public Integer bValue;

        public Integer setStatusBarColor;

        public ParamsBean(){

        }

        /**
         * These three task fields start with fixed non-empty text instead of null.
         */
        public String taskPlace = "Guagnzhou";
        public String taskRemark = "Mark";
        public String taskTheme = "Title";
    }
}
