package com.elberel.teacher.funchat.message;

import com.elberel.teacher.funchat.database.msg.MessageGroupDb;

/**
 * One row of the conversation list: the group's row and its unread count (0 when not counted).
 */
public class MessageGroup {

    private MessageGroupDb messageGroupDb;
    private int unReadNum;

    public MessageGroup(MessageGroupDb messageGroupDb, int unReadNum) {
        this.messageGroupDb = messageGroupDb;
        this.unReadNum = unReadNum;
    }

    public MessageGroup(MessageGroupDb messageGroupDb) {
        this(messageGroupDb, 0);
    }

    public MessageGroupDb getMessageGroupDb() {
        return messageGroupDb;
    }

    public int getUnReadNum() {
        return unReadNum;
    }
}
