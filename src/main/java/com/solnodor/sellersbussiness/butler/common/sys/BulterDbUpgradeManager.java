/*
 * Upgrades the local database by reading one SQL script from the app's assets for each version
 * after the old one, up to the new one, and passing the whole list to DbKit.execNonQuerySqlInTx.
 * If newVersion is not greater than oldVersion, nothing runs.
 */
package com.solnodor.sellersbussiness.butler.common.sys;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.solnodor.sellersbussiness.butler.common.util.DbKit;
import com.solnodor.sellersbussiness.platform.util.file.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class BulterDbUpgradeManager implements DbUtils.DbUpgradeListener {
	private Context ctx = null;
	public BulterDbUpgradeManager(Context ctx){
		this.ctx = ctx;
	}

	@Override
	public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
		if (newVersion > oldVersion) {
			try {
				List<String> scriptList = new ArrayList<String>();
				// With old version 2 and new version 4, this reads sql/3.sql and then sql/4.sql,
				// in that order.
				for (int ver = oldVersion + 1; ver <= newVersion; ver++) {
					//处理DB脚本
					String sql = FileUtils.getFromAssets(ctx, getScriptFileName(ver));
					scriptList.add(sql);
				}
				//执行脚本
				DbKit.execNonQuerySqlInTx(scriptList);
			} catch (Exception e) {
				try {
					// Any exception while reading or executing the scripts leads to dropping the
					// whole database.
					db.dropDb(); //升级失败删除db
				} catch (DbException e1) {
					LogUtils.e(e1.getMessage(), e1);
				}
			}
		}
	}

	private String getScriptFileName(int ver){
		return "sql/"+ ver + ".sql";
	}
}
