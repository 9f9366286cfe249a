/*
 * Callback contract for one-to-one MessageDb messages that covers sending, video calls and
 * downloads. It also inherits the receive callbacks, so an implementer must handle those too.
 */
package com.elberel.teacher.funchat.chat.intf;

import com.elberel.teacher.funchat.database.msg.MessageDb;

public interface IChatMsgListener  extends IChatMsgReceiveListener {

    public void onSendFail(MessageDb msg);
    public void onSending(MessageDb msg,int isend);
    public void onSendOk(MessageDb msg );

    public void onSendStart(MessageDb msg );
    public void onVideoCall(MessageDb msg );

    public void onDownloading(boolean dtag,MessageDb msg,int isend);
    public void onDownloadFail(boolean dtag,MessageDb msg);
    public void onDownloadOk(boolean dtag,MessageDb msg);




}
