/*
 * Holds one xUtils DbUtils for db_bulter.db, created by initDatabase and reused by the getter and
 * the transaction helpers.
 */
package com.solnodor.sellersbussiness.butler.common.util;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.solnodor.sellersbussiness.butler.common.sys.BulterDbUpgradeManager;

import java.util.List;

public class DbKit {
	private static int DB_VERSION = 1;
	private static String DB_NAME = "db_bulter.db";
	private static boolean DB_DEBUG = false;
	private static DbUtils db;

	private DbKit(){}

	/**
	 * 初始化数据库
	 *
	 * @param ctx
	 */
	public static void initDatabase(Context ctx) {
		// Later calls are ignored, even with another context.
		if (db == null) {
			db = DbUtils.create(ctx, DB_NAME, DB_VERSION, new BulterDbUpgradeManager(ctx));
			db.configAllowTransaction(true);
			db.configDebug(DB_DEBUG);
		}
	}

	/**
	 * 获取数据库实例
	 *
	 * @return
	 */
	public synchronized static DbUtils getDatabase() {
		// initDatabase must have run before this getter is called.
		if (db == null)
			throw new IllegalStateException("数据库还未实例化!");
		return db;
	}



	/**
	 * 事务执行SQL
	 * @param sqls
	 */
	public static void execNonQuerySqlInTx(final List<String> sqls) throws Exception {
		// All statements share one transaction: if any throws, setTransactionSuccessful is
		// skipped, endTransaction rolls back every statement, and the exception reaches the
		// caller. A null list commits an empty transaction.
		execInTx(new DbTx() {
			@Override
			public void run() throws Exception {
				if (sqls != null) {
					for (final String sql : sqls) {
						db.execNonQuery(sql);
					}
				}
			}
		});
	}

	/**
	 * Uses db directly, so calling before initDatabase throws a NullPointerException rather than
	 * the getter's message.
	 */
	private static void execInTx(DbTx tx) throws Exception {
		try {
			db.getDatabase().beginTransaction();
			tx.run();
			db.getDatabase().setTransactionSuccessful();
		} finally {
			db.getDatabase().endTransaction();
		}
	}

	private interface DbTx {
		public void run() throws Exception;
	}
}
