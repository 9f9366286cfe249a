/*
 * Converts between numbers and Cyvabex account ids of the form prefix_uid_ucId, where the prefix
 * encodes an app type. getCyvabexAccount builds these ids, and the getPeer and getUcid methods
 * take them apart again. The prefixes and the underscore layout must therefore stay consistent
 * across all of these methods. Every method is static, and the class holds only constants.
 */
package com.elberel.teacher.funchat.justtalk.init;

import android.text.TextUtils;

import com.bugtags.library.Bugtags;
import com.welvonor.publicutils.log.AppLog;
import com.elberel.teacher.funchat.base.BugTagsLog;

/**
 * just talk 数据处理
 */
public class CyvabexDataHelper {
	private static final String TAG = "CyvabexDataHelper";

	public final static String PRE_QL = "ql_";
	public final static String PRE_PY = "py_";
	public final static String PRE_SE = "se_";

    /**
     * Maps 1 and 2 to themselves and every other value, such as 0 or 7, to 3, because default
     * falls through into case 3.
     */
    public static int changeToSeverNeed(int need) {
        int needServer;
        switch (need) {
            case 1:
                needServer = 1;
                break;
            case 2:
                needServer = 2;
                break;
            default:
            case 3:
                needServer = 3;
                break;
        }
        return needServer;
    }

	/**
	 * 翻译对方的justalkid,转uid
	 */
    public static int getPeerUid(String peerCyvabexId) {
		String mPeerCyvabexId = peerCyvabexId;
		int uid = 0;
        // An id that is empty, two characters or shorter, or has no underscore gives 0.
        if (!TextUtils.isEmpty(mPeerCyvabexId) &&
                mPeerCyvabexId.length() > 2 && mPeerCyvabexId.contains("_")) {
			try {
				AppLog.d(TAG, "getPeerUid,mPeerCyvabexId:" + mPeerCyvabexId);
				// For example, ql_123_456 gives 123: the text after the first underscore is
				// 123_456, which is cut at the next underscore. A non-numeric or empty uid part is
				// caught and yields 0.
				String uidStr = "";// 前缀_uid_ucId
				int index = mPeerCyvabexId.indexOf("_");
				if (index != -1) {
					// uid开始的地方
					uidStr = mPeerCyvabexId.substring(mPeerCyvabexId
							.indexOf("_") + 1);
					AppLog.d(TAG, "getPeerUid,first uidStr:" + uidStr);

				}

				index = uidStr.indexOf("_");
                if (index != -1) {
					// uid结束的地方
					uidStr = uidStr.substring(0, uidStr.indexOf("_"));
					AppLog.d(TAG, "getPeerUid,last uidStr:" + uidStr);
				}
				AppLog.d(TAG, "getPeerUid,last uidStr:" + uidStr);
				uid = Integer.parseInt(uidStr);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			return uid;
		}
		return 0;
	}

	/**
	 * 由justalkId得到对应的ucId
	 * 
	 * @param str
	 *            cyvabex Id
	 */
	public static int getUcidByCyvabexId(String str) {
		if (str == null || str.isEmpty()) {
			return 0;
		} else {
			// Parses the text after the last underscore, so ql_123_456 gives 456. With no
			// underscore the whole string is parsed, and a non-numeric part throws
			// NumberFormatException.
			return Integer.parseInt(str.substring(str.lastIndexOf("_") + 1,
					str.length()));
		}
	}

	/**
	 * 根据对方的justalkId,获取对方的应用类型
	 */
	public static int getPeerAppType(String peerCyvabexId) {
		// An empty or unrecognised id falls back to 0, the same value as the ql_ prefix.
		if (!TextUtils.isEmpty(peerCyvabexId)) {
			if (peerCyvabexId.startsWith(PRE_QL)) {
				return 0;
			} else if (peerCyvabexId.startsWith(PRE_PY)) {
				return 1;
			} else if (peerCyvabexId.startsWith(PRE_SE)) {
				return 2;
			}
		}
		return 0;// 默认为青龙
	}

	/**
	 * 通过appType,uid,ucid生成justalkId
	 * 
	 * @param appType
	 * @param uid
	 * @param ucId
	 */
	public static String getCyvabexAccount(int appType, int uid, int ucId) {
		String cyvabexId = "";
        // A uid of 0 yields null, and getQlCyvabexAccount returns that null as well.
        if (uid == 0) {
			return null;
		}
		BugTagsLog.d(TAG, "getCyvabexAccount,ucId:" + ucId + ",uid:" + uid);
		// Type 1 with uid 123 and ucId 456 gives py_123_456; unknown types use the ql_ prefix like
		// type 0. Each call also records the id in Bugtags user data.
		switch (appType) {
			case 0: {
				cyvabexId = PRE_QL + uid + "_" + ucId;
				break;
			}
			case 1: {
				cyvabexId = PRE_PY + uid + "_" + ucId;
				break;
			}
			case 2: {
				cyvabexId = PRE_SE + uid + "_" + ucId;
				break;
			}
			default:
				cyvabexId = PRE_QL + uid + "_" + ucId;
				break;
		}

		Bugtags.setUserData("cyvabexId", cyvabexId);
		BugTagsLog.d(TAG, "getCyvabexAccount,account:" + cyvabexId);
		return cyvabexId;
	}

	/**
	 * 通过uid,ucid生成justalkId
	 */
	public static String getQlCyvabexAccount(int uid, int ucId) {
		return getCyvabexAccount(0, uid, ucId);
	}
}
