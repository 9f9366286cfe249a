package com.elberel.teacher.funchat.database.msg;

/**
 * Implemented by MsgDbHelper, which DataBaseHelperManager shares across all message interfaces.
 */
public interface ISysMsgGroupDbHelper {

	/**
	 * 保存或者更新系统消息分组
	 * 
	 * @param sysMsg
	 * @return
	 */
	public boolean saveOrUpdateSysMsgGroup(MessageDb sysMsg);
	
	/**
	 * 获取一个系统消息分组
	 * 
	 * @param myId
	 * @param sysType
	 * @return
	 */
	public MessageGroupDb getSysMsgGroupDb(int myId, int sysType);
	
	public int getAllUnreadSysMsgCount(int myId);
}
