package com.solnodor.sellersbussiness.butler.order.biz;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.solnodor.sellersbussiness.butler.common.http.BaseTask;
import com.solnodor.sellersbussiness.butler.common.sys.AppUrl;
import com.solnodor.sellersbussiness.butler.common.util.DbKit;
import com.solnodor.sellersbussiness.butler.grf.bean.entity.City;
import com.solnodor.sellersbussiness.butler.grf.bean.entity.Province;
import com.solnodor.sellersbussiness.butler.im.parser.ChatParse;
import com.solnodor.sellersbussiness.platform.bean.model.CommonBean;
import com.solnodor.sellersbussiness.platform.util.LogUtils;

import java.util.Collections;
import java.util.List;

/**
 * Fills the local province and city tables, which the return-address spinners read, from the
 * server's area lists ({"result": [...]}). A table that already has rows is left as it is.
 */
public class DataInitManager {

	public static void initProvinceData(Activity activity) throws DbException {
		initAreaData(activity, AppUrl.GRF_PROVINCE_LIST, Province.class);
	}

	public static void initCityData(Activity activity) throws DbException {
		initAreaData(activity, AppUrl.GRF_CITY_LIST, City.class);
	}

	private static <T> void initAreaData(Activity activity, String url, final Class<T> entityClass) throws DbException {
		final DbUtils db = DbKit.getDatabase();
		// A table that already has any rows is never fetched again, so a partly saved list stays
		// partial until the table is emptied.
		if (db.count(Selector.from(entityClass)) > 0) {
			return;
		}
		// "initArea" makes AppHttpApiV1 leave out tdif, which cannot be decrypted before the first sign-in.
		new BaseTask(activity, url, Collections.<Object, Object>singletonMap("initArea", "1"), new ChatParse(), new BaseTask.ResultCallBack() {
			@Override
			public void ComTaskResult(Object result) {
				// A failed request or an empty answer leaves the table empty, so the next call
				// fetches again.
				if (result == null || ((CommonBean) result).getShttpResult() == null) {
					return;
				}
				List<T> list = JSON.parseArray(JSON.parseObject(((CommonBean) result).getShttpResult())
						.getString("result"), entityClass);
				try {
					db.saveOrUpdateAll(list);
				} catch (DbException e) {
					// A failed save is only logged. Rows saved before the failure keep the table
					// non-empty, which stops later refills.
					LogUtils.e(e.getMessage(), e);
				}
			}
		}).execute();
	}
}
