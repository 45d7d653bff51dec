/*
 * Keeps chat contacts in a local SQLite table keyed by username. The whole table is replaced each
 * time a list is saved.
 */
package com.easemob.chatuidemo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.easemob.chatuidemo.domain.EasemobUser;

import java.util.List;

/**
 * 聊天联系人的本地数据库
 */
public class UserDao {

	private static final String TABLE_NAME = "contacts";

	private final SQLiteOpenHelper dbHelper;

	public UserDao(Context context) {
		dbHelper = new SQLiteOpenHelper(context.getApplicationContext(), "easemob_contacts.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE_NAME + " (username TEXT PRIMARY KEY, nick TEXT, header TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * 保存好友列表：替换表中原有的全部联系人
	 */
	public void saveContactList(List<EasemobUser> contactList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Deleting every row first makes the table hold exactly the given list. If a username
		// repeats in the list, its last entry wins, because replace overwrites by primary key.
		db.delete(TABLE_NAME, null, null);
		for (EasemobUser user : contactList) {
			ContentValues values = new ContentValues();
			values.put("username", user.getUsername());
			values.put("nick", user.getNick());
			values.put("header", user.getHeader());
			db.replace(TABLE_NAME, null, values);
		}
		// The helper is closed after each save, so the next call opens the database again.
		dbHelper.close();
	}
}
