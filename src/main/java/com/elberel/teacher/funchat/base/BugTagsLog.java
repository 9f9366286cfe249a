/*
 * Logging helpers that send each message both to AppLog and, as one "tag,msg" line, to Bugtags.
 * They are synchronized, so concurrent calls run one at a time on the class lock. The constants
 * name user-data keys.
 */
package com.elberel.teacher.funchat.base;

import com.bugtags.library.Bugtags;
import com.welvonor.publicutils.log.AppLog;

public class BugTagsLog {
    /**
     * 崩溃日志通用字段定义
     */
    public static final String USER_DATA_ID = "tid";
    public static final String USER_DATA_NICKNAME = "nickname";
    public static final String USER_DATA_EMAIL = "email";
    public static final String USER_DATA_JUSTALKID = "cyvabexId";
    public static final String USER_DATA_UCID = "ucId";

    public static synchronized void d(String tag, String msg) {
        AppLog.d(tag, msg);
        Bugtags.log(tag + "," + msg);
    }

    public static synchronized void e(String tag, String msg) {
        AppLog.e(tag, msg);
        Bugtags.log(tag + "," + msg);
    }
}
