/*
 * Serializable price lists split into a foreign group and a China group; each entry has a title, a
 * price kept as a String and an is_default int flag.
 */
package com.elberel.teacher.funchat.Profile.entity;

import java.io.Serializable;
import java.util.List;

public class FZPrice implements Serializable {
    public List<Foreign> foreign;
    public List<China> china;

    public class Foreign implements Serializable {
        public int is_default;
        public String price;
        public String title;
    }

    public class China implements Serializable{
        public int is_default;
        public String price;
        public String title;
    }
}
