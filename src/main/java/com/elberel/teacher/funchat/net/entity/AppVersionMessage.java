package com.elberel.teacher.funchat.net.entity;

import java.io.Serializable;

/**
 * Order releases by versioncode, not version: as text, "1.10.0" sorts before "1.9.0". The
 * versioncode value must parse as an int even though the sample quotes it.
 */
public class AppVersionMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    //        "version": "1.0.0",
    public String version;
    //        "versioncode": "1",
    public int versioncode;
    //        "info": "版本介绍",
    public String info;
    //        "download": 下载地址,
    public String download;
    //    title           string	  app弹窗提示的标题
    public String title;
    //    keyupdate     int  是否强制更新(1强制更新0提示更新)
    public int keyupdate;
}
