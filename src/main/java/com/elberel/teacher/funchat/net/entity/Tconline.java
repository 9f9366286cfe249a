/*
 * Online state of a teacher; the constants name values checked against is_online, need_log and
 * last_online_type.
 */
package com.elberel.teacher.funchat.net.entity;

public class Tconline {
	//'是否老师在线 1=在线,2=离线',
    public static final int ONLINE_TRUE = 1; //在线
    public static final int NEED_LOG_TRUE = 2; //需要弹出请选择
    /**
     * Shares the value 1 with ONLINE_TRUE but belongs to last_online_type, so the two are not
     * interchangeable.
     */
    public static final int LAST_ONLINE_IN_APP = 1; // app 在线
    public static final int LAST_ONLINE_IN_PC  = 2; // pc 在线
	public int is_online;
	public String reason;
	public int need_log;
	public int last_online_type;// 最后在线的客户端  1 表示app 2 表示 pc

    @Override
    public String toString() {
        return "Tconline{" +
                "is_online=" + is_online +
                ", reason='" + reason + '\'' +
                ", need_log=" + need_log +
                ", last_online_type=" + last_online_type +
                '}';
    }
}
