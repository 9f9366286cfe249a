/*
 * Owns the single xUtils database handle for the teacher chat database and hands out the message
 * and user info helpers built on it. getInstance creates the manager lazily, which opens or
 * upgrades the database file through the listener below. Each getter creates its helper once and
 * then reuses it. The three message getters share one MsgDbHelper, which implements all three
 * message interfaces, so whichever getter runs first creates it and the others return that same
 * object.
 */
package com.elberel.teacher.funchat.database;

import android.content.Context;

import com.welvonor.publicutils.log.AppLog;
import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.database.msg.ISysMsgGroupDbHelper;
import com.elberel.teacher.funchat.database.msg.IUserMsgDbHelper;
import com.elberel.teacher.funchat.database.msg.IUserMsgGroupDbHelper;
import com.elberel.teacher.funchat.database.msg.MsgDbHelper;
import com.elberel.teacher.funchat.database.userinfo.IUserInfoDbHelper;
import com.elberel.teacher.funchat.database.userinfo.UserInfoDbHelper;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

/**
 * 数据库管理类
 */
public class DataBaseHelperManager {
	
	private static final String TAG = "DataBaseHelperManager";

	private static DataBaseHelperManager mDataBaseHelper = null;

	private DbUtils mDbUtils = null;

	/**
	 * Raising this number makes DbUtils call onOldUpgrade with the stored and new versions when it
	 * opens a file with an older version.
	 */
	private static final int DATABASE_VERSION = 3;
	private static final String DATABASE_NAME = "FunChat_teacher.db";

	private MsgDbHelper mMsgDbHelper;	//消息数据库
	private IUserInfoDbHelper mUserInfoDbHelper;
	
	private DbUtils.DbUpgradeListener onOldUpgrade = new DbUtils.DbUpgradeListener() {
		// 数据库升级监听
		@Override
		public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
			AppLog.d(TAG, "onUpgrade,oldVersion:" + oldVersion +",newVersion:" + newVersion);
			try {
				// 增加字段
				if (oldVersion==1) {
					db.execNonQuery("alter table MessageDb add column peerAppType int default 0");
					db.execNonQuery("alter table MessageGroupDb add column peerAppType int default 0");
				}
				if(oldVersion==2){
					db.execNonQuery("update MessageDb set peerAppType = 0");
					db.execNonQuery("update MessageGroupDb set peerAppType = 0");
				}

			} catch (DbException e) {
				// A failing statement is only printed; the upgrade is not retried and any later
				// statement in that branch is skipped.
				e.printStackTrace();
			}
		}
	};

	private DataBaseHelperManager() {
		Context context = FunChatTeacherApplication.getInstance().getApplicationContext();
		// If the application context is null, mDbUtils stays null and every helper is built with
		// null.
		if (context != null) {
			mDbUtils = DbUtils.create(context, DATABASE_NAME, DATABASE_VERSION, onOldUpgrade);
			mDbUtils.configAllowTransaction(true);
			mDbUtils.configDebug(true);
		}
	}

	public IUserInfoDbHelper getUserInfoDbHelper() {
		if (mUserInfoDbHelper == null) {
			mUserInfoDbHelper = new UserInfoDbHelper(mDbUtils);
		}
		return mUserInfoDbHelper;
	}

	public synchronized static DataBaseHelperManager getInstance() {
		if (mDataBaseHelper == null) {
			mDataBaseHelper = new DataBaseHelperManager();
		}
		return mDataBaseHelper;
	}

	public IUserMsgGroupDbHelper getUserMsgGroupDbHelper() {
		if (mMsgDbHelper == null) {
			mMsgDbHelper = new MsgDbHelper(mDbUtils);
		}
		return mMsgDbHelper;
	}

	public IUserMsgDbHelper getUserMsgDbHelper() {
		if (mMsgDbHelper == null) {
			mMsgDbHelper = new MsgDbHelper(mDbUtils);
		}
		return mMsgDbHelper;
	}

	public ISysMsgGroupDbHelper getSysMsgDbHelper() {
		if (mMsgDbHelper == null) {
			mMsgDbHelper = new MsgDbHelper(mDbUtils);
		}
		return mMsgDbHelper;
	}
}
