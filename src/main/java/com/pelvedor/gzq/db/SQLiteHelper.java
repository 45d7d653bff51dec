/*
 * Creates the local SQLite store for saved publish entries: the constructor opens a database file
 * named "publish" at version 1, and on the first open onCreate builds one table, also named
 * "publish", with an autoincrement _id key and one text column per entry field, which
 * SQLitePublishDao reads and writes.
 */
package com.pelvedor.gzq.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper {

	private static final String TABLE_NAME = "publish";// 表名
	private static final int DATABASE_VERSION = 1;

	public SQLiteHelper(Context context) {
		// The table-name constant is also passed as the database file name, so the file and its
		// only table are both named "publish".
		super(context, TABLE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String CREATE_TABLE = "create table " 
				+ TABLE_NAME
				+ "(_id integer primary key autoincrement," 
				+ "uid varchar(50),"
				+ "address varchar(50)," 
				+ "token varchar(50)," 
				+ "pictures varchar(50),"
				+ "lon varchar(50)," 
				+ "lat varchar(50)," 
				+ "at varchar(50)," 
				+ "topic varchar(50),"
				+ "user varchar(50),"
				+ "models varchar(50),"
				+ "type varchar(50),"
				+ "name varchar(50),"
				+ "refitList varchar(50),"
				+ "province varchar(50),"/** 省 */
				+ "city varchar(50)," /** 市 */
				+ "district varchar(50)," /** 县 */
				+ "price varchar(50)," /** 价格 */
				+ "pu_price varchar(50)," /** 价格* */
				+ "delyaddress varchar(50)," /** 交易地址 */
				+ "tel varchar(50)," /** 手机号码 */
				+ "year varchar(50),"/** 上牌年份 */
				+ "mileage varchar(50)," /** 公里数 */
				+ "carmodel varchar(50)," /** 车型 */
				+ "yxtime varchar(50),"
				+ "usedtime varchar(50)," /** 使用时间 */
				+ "linkman varchar(50)," /** 联系人 */
				+ "r_shop varchar(50)," /** 改装店铺 */
				/** 图片路径 */
				+ "imagelist text" 
				+ ")";
		db.execSQL(CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
