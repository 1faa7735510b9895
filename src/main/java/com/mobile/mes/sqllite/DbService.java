/*
 * Keeps one greenDAO session and its two DAOs in static fields, created on first use and then
 * reused by every later call whatever Context is passed. Each public method first fetches the DAO
 * it needs through the lazy getters, so callers need no set-up order. The insert-or-replace
 * methods look up an existing row by its natural key and copy that row's id onto the incoming
 * entity, so insertOrReplace overwrites the row instead of adding a second one. The remaining
 * methods delete by a single column, or list and count rows filtered by account.
 */
package com.mobile.mes.sqllite;

import android.content.Context;

import com.mobile.mes.dao.Collection;
import com.mobile.mes.dao.CollectionDao;
import com.mobile.mes.dao.DaoSession;
import com.mobile.mes.dao.Gensture;
import com.mobile.mes.dao.GenstureDao;

import java.util.List;

public class DbService {
	
	
	private static  DaoSession mDaoSession;
	private static CollectionDao collectionDao;
	private static GenstureDao genstureDao;

	/**
	 * The Context matters only on the first call; after that the cached session is returned and
	 * the argument is ignored.
	 */
	public static DaoSession getDaoSession(Context mContext){
		if(mDaoSession==null){
			mDaoSession = GreenDaoHelper.getDaoSession(mContext);
		}
		return mDaoSession;
		
	}
	public static CollectionDao getCollectionDao(Context mContext){
		// Called for its side effect of filling mDaoSession, which the next lines dereference.
		getDaoSession(mContext);
		if (collectionDao== null) {
			collectionDao = mDaoSession.getCollectionDao();
		}
		return collectionDao;
		
	}
	
	public static GenstureDao getGenstureDao(Context mContext) {
		getDaoSession(mContext);
		if (genstureDao== null) {
			genstureDao = mDaoSession.getGenstureDao();
		}
		return genstureDao;
	}


	public static void collectionInsertOrReplace(Context mContext,
			Collection entiy) {
		collectionDao = getCollectionDao(mContext);
		// Matches on collection name and account together, so the same name under two accounts
		// stays as two separate rows.
		List<Collection> collectionTemp = collectionDao.queryBuilder()
				.where(CollectionDao.Properties.CollectionName.eq(entiy.getCollectionName()),
						CollectionDao.Properties.Account.eq(entiy.getAccount())).list();
		Collection collection;
		// With no match, the id comes from a freshly constructed Collection; with one or more
		// matches, the first row's id is reused so the write replaces that row.
		if(collectionTemp.size() == 0){
			collection = new Collection();
		}else{
			collection = collectionTemp.get(0);
		}
		entiy.setUID(collection.getUID());
		collectionDao.insertOrReplace(entiy);
	}

	public static void genstureInsertOrReplace(Context mContext,
			Gensture gensture) {
		genstureDao = getGenstureDao(mContext);
		// Only the account is matched, so this method updates the first gesture row for the
		// account rather than adding another.
		List<Gensture> genstureTemp = genstureDao.queryBuilder()
				.where(GenstureDao.Properties.Account.eq(gensture.getAccount())).list();
		
		Gensture gensture_new;
		if (genstureTemp.size() == 0) {
			gensture_new = new Gensture();
		} else {
			gensture_new = genstureTemp.get(0);
		}
		gensture.setId(gensture_new.getId());
		genstureDao.insertOrReplace(gensture);
	}

	public static void CollectionInsert(Context mContext,
			Collection entity) {
		collectionDao = getCollectionDao(mContext);
		// Plain insert with no lookup, unlike collectionInsertOrReplace.
		collectionDao.insert(entity);
	}


	public static void delCollectionByUID(Context mContext, Long UID) {
		collectionDao = getCollectionDao(mContext);
		// Deletes in the database directly, without detaching Collection objects already loaded
		// into the session's identity scope.
		collectionDao.queryBuilder().where(CollectionDao.Properties.UID.eq(UID)).buildDelete()
				.executeDeleteWithoutDetachingEntities();
	}
	
	public static void delCollectionByCollectionName(Context mContext, String CollectionName) {
		collectionDao = getCollectionDao(mContext);
		// Removes every row with this name across all accounts, because account is not part of the
		// filter.
		collectionDao.queryBuilder().where(CollectionDao.Properties.CollectionName.eq(CollectionName)).buildDelete()
				.executeDeleteWithoutDetachingEntities();
	}

	public static void delGenstureByAccount(Context mContext,
			String Account) {
		genstureDao = getGenstureDao(mContext);
		genstureDao.queryBuilder().where(GenstureDao.Properties.Account.eq(Account)).buildDelete()
				.executeDeleteWithoutDetachingEntities();
	}




	// 获取数据库列表
	public static List<Collection>  getCollectionList(Context mContext,String Account) {
		collectionDao = getCollectionDao(mContext);
		// greenDAO's list() gives an empty list, not null, when the account has no rows.
		return collectionDao
				.queryBuilder().where(CollectionDao.Properties.Account.eq(Account)).list();
	}
	
	// 获取数据库列表
	public static List<Gensture> getGenstureList(Context mContext,String account) {
		genstureDao = getGenstureDao(mContext);
		return genstureDao
				.queryBuilder().where(GenstureDao.Properties.Account.eq(account)).list();
	}
	
	// 获取数据库条数
	public static Long getCollectionCount(Context mContext,String account) {
		collectionDao = getCollectionDao(mContext);
		// Counts in SQL rather than loading the rows; the primitive count is boxed into the
		// returned Long.
		return collectionDao.queryBuilder()
				.where(CollectionDao.Properties.Account.eq(account)).buildCount().count();
	}
	
}
