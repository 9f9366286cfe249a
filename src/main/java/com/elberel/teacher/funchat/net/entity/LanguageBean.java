package com.elberel.teacher.funchat.net.entity;

import java.io.Serializable;

/**
 * All four fields are required ints. tch_lang_id identifies the row.
 */
public class LanguageBean implements Serializable {
    private static final long serialVersionUID = 1L;

//    老师表添加字段tch_lang.id	tch_lang_id	int	必须
    public int tch_lang_id;
//    老师Id	tch_id	int	必须
    public int tch_id;
//    语言ID	lang	int	必须
    public int lang;
//    语言等级	level	int	必须
    public int level;
}
