/*
 * Names three notification kinds, each pairing a Chinese description with an integer code from 0
 * to 2 that getType returns and toString prints.
 */
package com.elberel.teacher.funchat.notify.myenum;

/**
 * 消息通知类型
 */
public enum NotifyType {
    ALL("所有消息", 0),
    MSG("文本消息", 1),
    IMAGE("图文消息", 2);
    
    private String description;
    private int type;
    private NotifyType(String description, int type) {
        this.description = description;
        this.type = type;
    }
    
    public int getType() {
        return type;
    }
    
    @Override
    public String toString() {
        return "type == " + type + " | " + description;
    }
}
