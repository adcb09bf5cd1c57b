/*
 * Opens one SQLite database file at version 1 and creates its download and app tables. The insert,
 * delete, update and query helpers each fetch the database into the shared db field, work inside a
 * transaction, and log exceptions instead of throwing them. Write helpers close the database when
 * done; query helpers leave it open and return the Cursor, or null after a failure, for the caller
 * to read and close. Column and value filters are passed as parallel arrays and turned into a
 * where clause by createSQL.
 */
package com.syvafen.lhyz.service.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syvafen.lhyz.util.LogX;

/**
 * 数据中心
 * 
 */
public class DBHelper extends SQLiteOpenHelper 
{

    private static final String DATABASE_NAME = "QNFMDb.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TAG = "DBHelper";
    /**
     * Every query sorts by this, so rows come back highest id first.
     */
    private static final String ORDERBY_DESC = " id desc";
    public static final String TABLE_MYDOWNLOAD = "table_mydownLoad";
    public static final String TABLE_GOOD_APP = "table_goodApp";
    
    static final String TABLE_PLAYHISTORY = "playhistory";
    
    
    static final String LRCPATH              = "lrcPath";
    static final String MP3ID                = "mp3Id";
    static final String MP3NAME              = "mp3Name";
    static final String SINGERNAME           = "singerName";
    static final String SINGERHEADER    	 = "singerHeader";
    static final String MP3PATH              = "mp3Path";
    static final String MP3SIZE              = "mp3Size";
    static final String CATEGORYTITLE        = "categoryTitle";
    static final String CATEGORYID           = "categoryId";
    
    static final String DURATION        = "duration";
    static final String ID_COL        = "id";

    /**
     * Reassigned by each helper call to the database it just fetched; it is shared across calls,
     * not held per operation.
     */
    private SQLiteDatabase db = null;

	public DBHelper(Context context) 
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public void onCreate(SQLiteDatabase db) 
	{
		// Both tables are created in one transaction: if either statement throws, the error is
		// logged, setTransactionSuccessful is skipped and endTransaction rolls back, leaving
		// neither table.
		db.beginTransaction();
		try 
		{
		    //下载表
			db.execSQL("create table if not exists " + TABLE_MYDOWNLOAD + "(id Integer primary key,mp3Id text,categoryId text,categoryTitle text,singerName text,mp3Name text,downloadPath text not null,mp3Size long,mp3SavePath text,mp3AlbumUrl text,status Integer,downloadedTime long)");
		    //应用表
			db.execSQL("create table if not exists " + TABLE_GOOD_APP + "(id Integer primary key,gAppIcon Blob,gAppName text,gAppVersion text,gAppPackage text)");
			db.setTransactionSuccessful();
		} 
		catch (Exception e) 
		{
			LogX.getInstance().e(TAG, e.getMessage());
		} 
		finally 
		{
			db.endTransaction();
		}
	}

	public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {

	}

	/**
	 * 更新表中字段
	 * 
	 * @param db
	 *            事例
	 * @param tableName
	 *            表名称
	 * @param colDef
	 *            新建表字段
	 * @param oldCol
	 *            需要复制的字段
	 * @param newCol
	 *            新复制进入字段
	 */
	protected void onUpgradeColmn(SQLiteDatabase db, String tableName,
			String colDef, String oldCol, String newCol) {
		// Rebuilds tableName with a new column definition: copies all rows into table_test_temp,
		// drops and recreates the table from colDef, then copies oldCol into newCol by position,
		// e.g. oldCol "a, b" and newCol "x, y" put a into x and b into y. It opens no transaction
		// of its own and lets execSQL errors propagate to the caller.
		db.execSQL("create table if not exists " + "table_test_temp"
				+ " as select * from " + tableName);
		db.execSQL("drop table if exists " + tableName);
		db.execSQL("create table if not exists " + tableName + "(" + colDef
				+ ")");
		db.execSQL("insert into " + tableName + " (" + newCol + ") select "
				+ oldCol + " from " + "table_test_temp");
		db.execSQL("drop table if exists " + "table_test_temp");// 删除temp表
	}

	/**
	 * 添加数据
	 * 
	 * @param tableName
	 *            表名称
	 * @param values
	 *            数据信息
	 * @return
	 */
	public long insert(String tableName, ContentValues values) {
		// -1 is what SQLiteDatabase.insert reports on failure, and it is also kept when an
		// exception is caught; otherwise the new row id is returned.
		long returnValue = -1;
		db = getWritableDatabase();// 获得数据库实例
		db.beginTransaction();// 开始事务模式
		try {
			// 执行添加方法
			returnValue = db.insert(tableName, null, values);
			db.setTransactionSuccessful();// 数据库事务设置成功
			LogX.getInstance().d(TAG, tableName + " ::" + "Insert: "
					+ "Insert Success!!");
		} catch (Exception e) {
			LogX.getInstance().d(
					TAG,
					tableName + " ::" + "Insert: " + "Insert Error!! "
							+ e.toString());
			returnValue = -1;
		} finally {
			db.endTransaction();// 事务终止
			close(db);// 关闭数据库
		}
		return returnValue;// 返回新行ID
	}

	/**
	 * 删除表数据
	 * 
	 * @param tableName
	 *            Table Name
	 */
	public void delete(String tableName, String[] whereArgs,
			String[] whereArgsValues) {
		db = getWritableDatabase();
		db.beginTransaction();
		try {
			// Examples for table t: whereArgs {"mp3Id"} with {"7"} binds "mp3Id = ?"; {"mp3Id"}
			// with {"7","8"} runs "delete from t where  mp3Id = '7' or mp3Id = '8'"; {"a","b"}
			// with {"1","2"} gives "a = '1' and b = '2'". A null whereArgs empties the whole
			// table.
			if (null == whereArgs) {
				db.delete(tableName, null, null);
			} else if (whereArgs.length == 1) {
				if (whereArgsValues.length == 1) {
					db.delete(tableName, whereArgs[0] + " = ?", whereArgsValues);
				} else {
					db.execSQL(delSql(
							tableName,
							createSQL(whereArgs, whereArgsValues,
									whereArgsValues.length)));
				}
			} else {
				db.execSQL(delSql(
						tableName,
						createSQL(whereArgs, whereArgsValues,
								whereArgs.length)));
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogX.getInstance().e(TAG, e.getMessage());
		} finally {
			db.endTransaction();
			close(db);
		}
	}

	/**
	 * 删除语句
	 * 
	 * @param tableName
	 *            表名
	 * @param selection
	 *            where语句
	 */
	public void delete(String tableName, String selection) {
		db = getWritableDatabase();
		db.beginTransaction();
		try {
			// The selection is appended after "where" exactly as given, with no escaping, so it
			// must be a complete condition; an empty one makes invalid SQL, and the resulting
			// error is logged.
			db.execSQL(delSql(tableName, selection));
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogX.getInstance().e(TAG, e.getMessage());
		} finally {
			db.endTransaction();
			close(db);
		}
	}

	/**
	 * arrLength is the number of conditions: with one column it repeats that column for each value
	 * and joins them with OR, otherwise it pairs whereArgs[i] with whereArgsValues[i] and joins
	 * them with AND. whereArgsValues must hold at least arrLength entries, or the index error is
	 * caught and logged by the caller. Zero conditions leave only the leading space, which makes
	 * the statement invalid.
	 */
	private String createSQL(String[] whereArgs, String[] whereArgsValues,
			int arrLength) {
		StringBuffer sb = new StringBuffer(" ");

		if (1 == whereArgs.length) {
			for (int i = 0; i < arrLength; i++) {
				sb.append(whereArgs[0] + " = '" + escapeValue(whereArgsValues[i]) + "'");
				if (i < (arrLength - 1)) {
					sb.append(" or ");
				}
			}
		} else {
			for (int i = 0; i < arrLength; i++) {
				sb.append(whereArgs[i] + " = '" + escapeValue(whereArgsValues[i]) + "'");
				if (i < (arrLength - 1)) {
					sb.append(" and ");
				}
			}
		}
		return sb.toString();
	}

	// 转义单引号,防止SQL注入
	private String escapeValue(String value) {
		// Doubling each single quote keeps a value inside its quoted literal, e.g. it's becomes
		// it''s; String.valueOf turns null into the text "null", so a null value matches the
		// literal 'null'.
		return String.valueOf(value).replace("'", "''");
	}

	private String delSql(String tabName, String selection) {
		StringBuffer sb = new StringBuffer();
		sb.append("delete from " + tabName);
		sb.append(" where " + selection);
		return sb.toString();
	}

	/**
	 * The selection string is passed to SQLite verbatim with no bound arguments; the transaction
	 * only wraps creating the Cursor, and the database stays open so the Cursor can be read.
	 */
	public Cursor query(String tableName, String selection, String orderBy) {
		Cursor cursor = null;
		db = getReadableDatabase(); // 返回可读数据库实例
		db.beginTransaction();// 开启事物
		try {
			// 查询
			cursor = db.query(tableName,// Table Name
					null,// Get All Col
					selection,// 条件
					null, null, null, ORDERBY_DESC);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogX.getInstance().e(TAG, e.getMessage());
		} finally {
			db.endTransaction(); // 事务设置完成
		}
		// 返回Cursor
		return cursor;
	}

	public Cursor query(String tableName, String selection) {
		Cursor cursor = null;
		db = getReadableDatabase(); // 返回可读数据库实例
		db.beginTransaction();// 开启事物
		try {
			// 查询
			cursor = db.query(tableName,// Table Name
					null,// Get All Col
					selection,// 条件
					null, null, null, ORDERBY_DESC);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogX.getInstance().e(TAG, e.getMessage());
		} finally {
			db.endTransaction(); // 事务设置完成
		}
		// 返回Cursor
		return cursor;
	}

	public Cursor query(String tableName, String[] whereArgs,
			String[] whereArgsValues, String[] colNames, String orderBy) {
		Cursor cursor = null;
		db = getReadableDatabase(); // 返回可读数据库实例
		db.beginTransaction();// 开启事物
		try {
			// 查询不包括参数
			if (null == whereArgs) {
				cursor = db.query(tableName,// Table Name
						colNames,// 获得需要的列
						null, null, null,// Sel args
						null, ORDERBY_DESC);
			} else if (whereArgs.length == 1) {// 验证参数数量与参数值数量
				// Only this single-value case binds its argument; the other filtered cases embed
				// escaped literals built by createSQL.
				if (whereArgsValues.length == 1) {// 单一参数查询
					cursor = db
							.query(tableName,// Table Name
									colNames,// 获得需要的列
									whereArgs[0] + "= ?",// 单一参数格式
									whereArgsValues,// 参数值
									null, null, ORDERBY_DESC);
				} else {

					cursor = db.query(
							tableName,
							colNames,
							createSQL(whereArgs, whereArgsValues,
									whereArgsValues.length), null, null, null,
							ORDERBY_DESC);
				}
			} else {
				cursor = db.query(
						tableName,
						colNames,
						createSQL(whereArgs, whereArgsValues, whereArgs.length),
						null, null, null, ORDERBY_DESC);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogX.getInstance().e(TAG, e.getMessage());
		} finally {
			db.endTransaction(); // 事务设置完成
		}
		// 返回Cursor
		return cursor;
	}

	/**
	 * 更新数据
	 * 
	 * @param tableName
	 *            表名称
	 * @param values
	 *            数据
	 * @param whereArgs
	 *            更新字段
	 * @param whereArgsValues
	 *            字段条件
	 */
	public void update(String tableName, ContentValues values,
			String[] whereArgs, String[] whereArgsValues) {
		db = getWritableDatabase();
		db.beginTransaction();
		try {
			if (null == whereArgs) {
				db.update(tableName, values, null, null);
			} else {
				if (whereArgs.length == 1) { // 验证参数数量与参数值数量
					if (whereArgsValues.length == 1) {
						// Unlike delete and query, the single-value update embeds the escaped
						// value as a literal instead of binding it.
						db.update(tableName, values, whereArgs[0] + "='"
								+ escapeValue(whereArgsValues[0]) + "'", null);
					} else {
						db.update(
								tableName,
								values,
								createSQL(whereArgs, whereArgsValues,
										whereArgsValues.length), null);
					}
				} else {
					db.update(tableName, values,
							createSQL(whereArgs, whereArgsValues,
									whereArgs.length), null);
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogX.getInstance().e(TAG, e.toString());
		} finally {
			db.endTransaction();
			close(db);
		}
	}
	/**
	 * Closes the helper's own open database through SQLiteOpenHelper.close; failures are logged.
	 */
	public void closeDatabase() {
		try {
			close();
		} catch (Exception e) {
			LogX.getInstance().e(TAG, e.getMessage());
		}
	}

	/**
	 * Closes the given database if it is still open. Setting mDb to null changes only this
	 * parameter, not the db field, which keeps pointing at the closed instance until the next
	 * helper call reassigns it.
	 */
	public void close(SQLiteDatabase mDb) {
		try {
			if ((null != mDb) && mDb.isOpen()) {
				mDb.close();
				mDb = null;
			}
			if (null == mDb) {
				return;
			}
		} catch (Exception e) {
			LogX.getInstance().e(TAG, e.toString());
		} finally {
			if (null != mDb) {
				mDb.close();
			}
		}
	}
}
