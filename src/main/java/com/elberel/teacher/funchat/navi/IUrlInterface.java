package com.elberel.teacher.funchat.navi;

/**
 * 外部调用接口
 */
public interface IUrlInterface {

    /**
     * 解析分享发送内容的协议
     *
     * @param onClickShareUrl      url
     * @param shareOnclickCallback callback
     */
    void parseShareOnclick(String onClickShareUrl, UrlCallback.IShareOnclickParseCallback shareOnclickCallback);
}
