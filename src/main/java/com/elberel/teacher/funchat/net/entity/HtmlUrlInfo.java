package com.elberel.teacher.funchat.net.entity;

import java.io.Serializable;

/**
 * Each field is a page address. Any may be null if the response omits it.
 */
public class HtmlUrlInfo implements Serializable {
    //返回参数
    //敏感词替换地址	sensitive_word	string
    //七级老师条约说明地址	vip_agreement_url	string
    //七级帮助说明地址	vip_help_url	string

    public String sensitive_word;
    public String vip_agreement_url;
    public String vip_help_url;
    public String target_url;
}
