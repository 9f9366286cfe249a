/*
 * Plain holder for two local file paths, the original file and its thumbnail; toString prints
 * both.
 */
package com.elberel.teacher.funchat.chat;

public class FileMsgInfo {

    public String oriLocalPath;
    public String thumbLocalPath;

    @Override
    public String toString() {
        return "FileMsgInfo{" +
                "oriLocalPath='" + oriLocalPath + '\'' +
                ", thumbLocalPath='" + thumbLocalPath + '\'' +
                '}';
    }
}
