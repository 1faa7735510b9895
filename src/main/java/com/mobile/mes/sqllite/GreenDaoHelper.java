/*
 * Lazily opens the local database and caches one DaoSession for the process. The method is
 * synchronized so concurrent first callers build only one session, and using the application
 * context keeps the session from holding an Activity.
 */
package com.mobile.mes.sqllite;

import android.content.Context;

import com.mobile.mes.dao.DaoMaster;
import com.mobile.mes.dao.DaoSession;

/**
 * 打开本地数据库（收藏夹、手势），每个进程只打开一次
 */
public class GreenDaoHelper {

	private static final String DB_NAME = "mes-db";

	private static DaoSession daoSession;

	public static synchronized DaoSession getDaoSession(Context context) {
		if (daoSession == null) {
			DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(
					context.getApplicationContext(), DB_NAME, null);
			DaoMaster daoMaster = new DaoMaster(helper.getWritableDatabase());
			daoSession = daoMaster.newSession();
		}
		return daoSession;
	}
}
