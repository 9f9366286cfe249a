/*
 * Sends each message as one "tag,msg" line to Bugtags and as tag and message to Mtc_AnyLogInfoStr.
 */
package com.elberel.teacher.funchat.base;

import com.bugtags.library.Bugtags;
import com.cyvabex.cloud.lemon.MtcUtil;

public class CallLog {


    public static synchronized void d(String tag, String msg) {
        Bugtags.log(tag + "," + msg);
        MtcUtil.Mtc_AnyLogInfoStr(tag,msg);

    }
}
