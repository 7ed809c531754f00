/*
 * Shared constants: the WeChat app identifiers and API base, and the response codes that
 * ReverseRegisterNetworkHelper compares against.
 */
package com.bratanor.liewei.core;

public class SystemParams {
    public static final String WECHAT_APPID = "wx5a1f0c3e9b7d2468";
    public static final String WECHAT_SECRET = "4f53f133a6ced6f4627dac3a2a20b9bf";
    /**
     * Requests whose URL starts with this base are parsed as WeChat replies.
     */
    public static final String WECHAT_API = "https://api.weixin.qq.com";
    // Codes of the server's answer envelope.
    public static final String SUCCESS = "0000";
    // The WeChat account has no user yet and must be bound to a phone number.
    public static final String WEIXIN_BINDING = "1006";
}
