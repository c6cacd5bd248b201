/*
 * Holds the absolute endpoint URLs for the meta, event upload and client user info requests as
 * public, non-final statics.
 */
package dalsanex.tingshu.wear.server;

/**
 * 服务器请求地址
 */
public class ServerUrls {

    public static String META_URL = "https://api.example/yyting/usercenter/meta.action";

    public static String LRCT_EVENT_URL = "https://monitor.example/upload/lrctEvent";

    public static String CLIENT_INFO_URL = "https://api.example/yyting/userclient/ClientGetUserInfo.action";

}
