/*
 * Two maps from integer language and level codes to their strings.
 */
package com.elberel.teacher.funchat.net.entity;

import java.io.Serializable;
import java.util.HashMap;

public class LanguageAndLevel implements Serializable{
    public HashMap<Integer, String> lang;
    public HashMap<Integer, String> level;
}
