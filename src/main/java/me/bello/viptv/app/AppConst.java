/*
 * String codes that tag content as either video or TV.
 */
package me.bello.viptv.app;

public class AppConst {
    //  类型定义
    public static final String TYPE_VIDEO = "0";
    public static final String TYPE_TV = "1";
}
