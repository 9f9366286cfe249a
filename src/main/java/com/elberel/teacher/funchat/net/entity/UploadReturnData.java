/*
 * Result of an image upload: base_img and thumb_img strings.
 */
package com.elberel.teacher.funchat.net.entity;

import java.io.Serializable;

public class UploadReturnData  implements Serializable {
    public String base_img;
    public String thumb_img;
}
