/*
 * Callback contract for group chat messages, with one method per message kind; each method gets a
 * boolean flag, the MessageGroupDb message and an int position.
 */
package com.elberel.teacher.funchat.chat.intf;

import com.elberel.teacher.funchat.database.msg.MessageGroupDb;

public interface IChatMsgGroupListener {


    public void onTextReceive(boolean ack,MessageGroupDb message,int pos);
    public void onFileReceive(boolean ack,MessageGroupDb msg,int pos);
    public void onVideoCallReceive(boolean ack ,MessageGroupDb msg,int pos);
    public void onInfoReceive(boolean ack ,MessageGroupDb msg,int pos);
    public void onEditTextReceive(boolean ack ,MessageGroupDb msg,int pos);

}
