/*
 * Callback contract for incoming text and file MessageDb messages, plus an info callback that
 * carries no message.
 */
package com.elberel.teacher.funchat.chat.intf;

import com.elberel.teacher.funchat.database.msg.MessageDb;

public interface IChatMsgReceiveListener  {
    public void onTextReceive(MessageDb message);
    public void onFileReceive(MessageDb msg);
    public void onInfoReceive();
}
