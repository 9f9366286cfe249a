package com.elberel.teacher.funchat.navi;

/**
 * 解析url的时候，需要调用的接口
 */
public interface IUrlParser<T> {

    /**
     * 解析url
     *
     * @param urlStr        url字符串
     * @param parseDataType dataType
     * @return 解析结果
     */
    UrlData<T> parse(String urlStr, ParseDataType<T> parseDataType) throws Exception;
}
