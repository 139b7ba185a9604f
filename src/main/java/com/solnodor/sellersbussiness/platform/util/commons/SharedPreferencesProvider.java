/*
 * Exposes SharedPreferences files to other processes through a ContentProvider. init must run
 * first: it sets the default file name and registers the four typed paths. After that, query reads
 * one key as a single-row, single-column cursor, update writes one key, and delete removes one
 * key. Each call opens the preference file by name for that request, so a caller may name another
 * file and otherwise gets the one set by init.
 */
package com.solnodor.sellersbussiness.platform.util.commons;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

/**
 * sharedPreferences跨进程类
 */
@SuppressLint("NewApi")
public class SharedPreferencesProvider extends ContentProvider {

	/**
	 * Default preference file name used when a request names none; it is empty until init runs.
	 */
	private static String SHARED_NAME = "";
	/**
	 * Maps the four typed paths under the given authority to codes 1–4 (boolean, int, long,
	 * string); init must run before query or update can match a uri.
	 */
	private static UriMatcher sURIMatcher;

	/**
	 * 初始化配置
	 * @param shareName
	 * @param authority
	 */
	public static void init(String shareName, String authority) {
		SharePersistentUtils.init(authority);
		SHARED_NAME = shareName;

		// A uri that matches none of the four paths yields NO_MATCH, which falls to the default
		// branch in query and update.
		sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sURIMatcher.addURI(authority, "boolean", 1);
		sURIMatcher.addURI(authority, "int", 2);
		sURIMatcher.addURI(authority, "long", 3);
		sURIMatcher.addURI(authority, "string", 4);
	}

	@Override
	public boolean onCreate() {
		return true;
	}


	/**
	 * @param uri           boolean:/boolean, int:/int, long:/long, string:/string
	 * @param projection [0]为键名, [1]为默认值, [2]可选参数, shared_name
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String sharedName = SHARED_NAME;
		// A non-empty third projection entry overrides the default file; for example, {"token",
		// null, "other"} reads "token" from the file "other".
		if (projection.length >= 3 && !TextUtils.isEmpty(projection[2])) {
			sharedName = projection[2];
		}
		SharedPreferences sp = getContext().getSharedPreferences(sharedName, Context.MODE_PRIVATE);
		MatrixCursor matrixCursor = new MatrixCursor(new String[]{"value"});
		Object[] itemValues = new Object[1];
		try {
			switch (sURIMatcher.match(uri)) {
				case 1:
					boolean boolDefValue = Boolean.parseBoolean(projection[1]);
					boolean boolValue = sp.getBoolean(projection[0], boolDefValue);
					// Booleans are stored in the cursor as 1 or 0, so readers compare the int
					// value; a default of "true" parses to true, and any other text or null parses
					// to false.
					itemValues[0] = boolValue ? 1 : 0;
					break;
				case 2:
					// An unparsable or null default falls back to 0; for example, "abc" gives a
					// default of 0.
					int intDefValue = 0;
					try {
						intDefValue = Integer.parseInt(projection[1]);
					} catch (Exception ignored) {}
					itemValues[0] = sp.getInt(projection[0], intDefValue);
					break;
				case 3:
					long longDefValue = 0;
					try {
						longDefValue = Long.parseLong(projection[1]);
					} catch (Exception ignored) {}
					itemValues[0] = sp.getLong(projection[0], longDefValue);
					break;
				case 4:
					// The string default is passed through unparsed, so a null projection[1]
					// returns null for a missing key.
					String stringValue = sp.getString(projection[0], projection[1]);
					itemValues[0] = stringValue;
					break;
				default:
					return null;
			}
			matrixCursor.addRow(itemValues);
		} catch (Exception e) {
			return null;
		}
		return matrixCursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	/**
	 * 删除值
	 *
	 * @param uri
	 * @param selection
	 * @param selectionArgs [0]键名, 可选[1]shared_name
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String sharedName = SHARED_NAME;
		// selectionArgs[0] is the key, and a non-empty selectionArgs[1] picks another file.
		if (selectionArgs.length >= 2 && !TextUtils.isEmpty(selectionArgs[1])) {
			sharedName = selectionArgs[1];
		}
		SharedPreferences sp = getContext().getSharedPreferences(sharedName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(selectionArgs[0]);
		// commit writes synchronously, so the removal is stored before 1 is returned; 1 is
		// returned whether or not the key existed.
		editor.commit();
		return 1;
	}

	/**
	 * @param uri
	 * @param values    必须保证放入键名为key和值键名为value_boolean, value_long, value_int, value_string
	 * @param selection
	 * @param selectionArgs
	 * @return
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// The file name comes from the "shared_name" value and falls back to the default when that
		// value is missing or empty.
		String sharedName = values.getAsString("shared_name");
		if (TextUtils.isEmpty(sharedName)) {
			sharedName = SHARED_NAME;
		}
		SharedPreferences sp = getContext().getSharedPreferences(sharedName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		String key = values.getAsString("key");
		switch (sURIMatcher.match(uri)) {
			case 1:
				// The boxed value is unboxed here, so it must be present under the "value_*" name
				// that matches the uri.
				editor.putBoolean(key, values.getAsBoolean("value_boolean"));
				break;
			case 2:
				editor.putInt(key, values.getAsInteger("value_int"));
				break;
			case 3:
				editor.putLong(key, values.getAsLong("value_long"));
				break;
			case 4:
				editor.putString(key, values.getAsString("value_string"));
				break;
			// An unmatched uri writes nothing but still commits and reports 1.
			default:
				break;
		}
		editor.commit();
		return 1;
	}


}
