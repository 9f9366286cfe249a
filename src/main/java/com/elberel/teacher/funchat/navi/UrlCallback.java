/*
 * Groups the URL parsing callbacks. IBaseCallback reports failure only, ICommonCallback adds a
 * typed success result, and IShareOnclickParseCallback fixes that type to InviteShareInfo.
 */
package com.elberel.teacher.funchat.navi;

import com.elberel.teacher.funchat.navi.data.InviteShareInfo;

/**
 * url跳转以及解析协议的回调
 */
public class UrlCallback {

    /**
     * 通用回调
     *
     * @param <T>
     */
    public interface ICommonCallback<T> extends IBaseCallback {

        /**
         * 解析完成，可以获取到数据后，回调
         *
         * @param data t
         */
        void onSuccess(T data);
    }

    /**
     * 不需要返回结果的回调
     */
    public interface IBaseCallback {

        void onParseError();
    }

    /**
     * 分享发送消息的回调
     */
    public interface IShareOnclickParseCallback extends UrlCallback.ICommonCallback<InviteShareInfo> {
    }
}
