/*
 * Stores and reads the rows of table_goodApp through DBHelper, turning each row into a GoodAppItem
 * and back. Every public method creates its own DBHelper, so no connection is shared between
 * calls; getAllGoodApp closes its cursor and database itself. addToDB keeps one row per non-null
 * package name by deleting any old row before inserting. getSimpAppsFromDb builds its map on top
 * of getAllGoodApp.
 */
package com.syvafen.lhyz.service.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.syvafen.lhyz.logic.model.GoodAppItem;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 常用应用表（table_goodApp）的存取：图标、名称、版本、包名
 */
public class GoodAppDBHelper {

	private static final String COL_ID = "id";
	private static final String COL_ICON = "gAppIcon";
	private static final String COL_NAME = "gAppName";
	private static final String COL_VERSION = "gAppVersion";
	private static final String COL_PACKAGE = "gAppPackage";

	/**
	 * 查询所有应用（新加入的在前）
	 */
	public ArrayList<GoodAppItem> getAllGoodApp(Context context) {
		ArrayList<GoodAppItem> list = new ArrayList<GoodAppItem>();
		DBHelper dbHelper = new DBHelper(context);
		// Passing null as the second argument reads every row of the table.
		Cursor cursor = dbHelper.query(DBHelper.TABLE_GOOD_APP, null);
		try {
			if (cursor != null) {
				while (cursor.moveToNext()) {
					list.add(readItem(cursor));
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// Closing in finally releases the database even if reading a row throws.
			dbHelper.closeDatabase();
		}
		return list;
	}

	/**
	 * 查询所有应用，以包名为键
	 */
	public HashMap<String, GoodAppItem> getSimpAppsFromDb(Context context) {
		HashMap<String, GoodAppItem> map = new HashMap<String, GoodAppItem>();
		// If two rows share a package name, the one read later replaces the earlier one in the
		// map.
		for (GoodAppItem item : getAllGoodApp(context)) {
			if (item.packageName != null) {
				map.put(item.packageName, item);
			}
		}
		return map;
	}

	/**
	 * 添加应用；同一包名已存在时先删除旧记录
	 */
	public void addToDB(Context context, GoodAppItem item) {
		if (item == null) {
			return;
		}
		DBHelper dbHelper = new DBHelper(context);
		if (item.packageName != null) {
			// Deleting first makes a re-added app replace its earlier row instead of adding a
			// duplicate. An item with a null package name skips this and is always inserted.
			dbHelper.delete(DBHelper.TABLE_GOOD_APP, new String[] { COL_PACKAGE }, new String[] { item.packageName });
		}
		ContentValues values = new ContentValues();
		if (item.appIcon != null) {
			// 图标以 PNG 保存，保留透明背景
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			item.appIcon.compress(Bitmap.CompressFormat.PNG, 100, out);
			// The column stays unset when there is no icon, which readItem later reads back as no
			// icon.
			values.put(COL_ICON, out.toByteArray());
		}
		values.put(COL_NAME, item.appName);
		values.put(COL_VERSION, item.version);
		values.put(COL_PACKAGE, item.packageName);
		dbHelper.insert(DBHelper.TABLE_GOOD_APP, values);
	}

	/**
	 * 按包名删除应用
	 */
	public void deleteByPackage(Context context, String packageName) {
		if (packageName == null) {
			return;
		}
		DBHelper dbHelper = new DBHelper(context);
		dbHelper.delete(DBHelper.TABLE_GOOD_APP, new String[] { COL_PACKAGE }, new String[] { packageName });
	}

	/**
	 * 删除所有应用
	 */
	public void deleteAll(Context context) {
		DBHelper dbHelper = new DBHelper(context);
		dbHelper.delete(DBHelper.TABLE_GOOD_APP, null, null);
	}

	/**
	 * Reads one row at the cursor's current position; moving the cursor is left to the caller.
	 */
	private GoodAppItem readItem(Cursor cursor) {
		GoodAppItem item = new GoodAppItem();
		item.id = cursor.getLong(cursor.getColumnIndex(COL_ID));
		byte[] icon = cursor.getBlob(cursor.getColumnIndex(COL_ICON));
		// A null or empty blob leaves appIcon null, so items saved without an icon come back
		// without one.
		if (icon != null && icon.length > 0) {
			item.appIcon = BitmapFactory.decodeByteArray(icon, 0, icon.length);
		}
		item.appName = cursor.getString(cursor.getColumnIndex(COL_NAME));
		item.version = cursor.getString(cursor.getColumnIndex(COL_VERSION));
		item.packageName = cursor.getString(cursor.getColumnIndex(COL_PACKAGE));
		return item;
	}
}
