/*
 * Reads and writes rows of the "publish" table through SQLiteHelper, copying each column to or
 * from the PublishEntity field of the same name. Every method gets its own database handle from
 * the shared helper and closes it before returning, so callers need no open or close step and no
 * particular call order. queryAll builds one entity per row, insert adds one row, and the two
 * delete methods remove rows by _id or remove them all.
 */
package com.pelvedor.gzq.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvedor.gzq.entity.PublishEntity;

import java.util.ArrayList;
import java.util.List;

public class SQLitePublishDao {
	/**
	 * Created once per DAO and used by every method to get a database; onCreate runs on the first
	 * such request if the database file does not exist yet.
	 */
	public SQLiteHelper helper;

	public SQLitePublishDao(Context context) {
		helper = new SQLiteHelper(context);
	}

	/**
	 * 查询所有的数据
	 */
	public List<PublishEntity> queryAll() {
		SQLiteDatabase db;
		db = helper.getReadableDatabase();
		// The null arguments select every column of every row, with no filter and no ORDER BY, so
		// rows come back in whatever order SQLite returns them.
		Cursor cursor = db.query("publish", null, null, null, null, null, null);
		List<PublishEntity> list = new ArrayList<PublishEntity>();
		// On an empty table the loop never runs and the method returns an empty list, not null.
		while (cursor.moveToNext()) {
			PublishEntity data = new PublishEntity();
			// Each column index is looked up by name on every row, so these assignments do not
			// need to follow the table's column order.
			data.id = cursor.getInt(cursor.getColumnIndex("_id"));
			data.uid = cursor.getString(cursor.getColumnIndex("uid"));
			data.token = cursor.getString(cursor.getColumnIndex("token"));
			data.address = cursor.getString(cursor.getColumnIndex("address"));
			data.pictures = cursor.getString(cursor.getColumnIndex("pictures"));
			data.lon = cursor.getString(cursor.getColumnIndex("lon"));
			data.lat = cursor.getString(cursor.getColumnIndex("lat"));
			data.at = cursor.getString(cursor.getColumnIndex("at"));
			data.topic = cursor.getString(cursor.getColumnIndex("topic"));
			data.user = cursor.getString(cursor.getColumnIndex("user"));
			/** 车型 */
			data.models = cursor.getString(cursor.getColumnIndex("models"));
			data.type = cursor.getString(cursor.getColumnIndex("type"));
			data.name = cursor.getString(cursor.getColumnIndex("name"));
			data.refitList = cursor.getString(cursor.getColumnIndex("refitList"));
			/** 省 */
			data.province = cursor.getString(cursor.getColumnIndex("province"));
			/** 市 */
			data.city = cursor.getString(cursor.getColumnIndex("city"));
			/** 县 */
			data.district = cursor.getString(cursor.getColumnIndex("district"));
			/** 价格 */
			data.price = cursor.getString(cursor.getColumnIndex("price"));
			/** 价格 */
			data.pu_price = cursor.getString(cursor.getColumnIndex("pu_price"));
			/** 交易地址 */
			data.delyaddress = cursor.getString(cursor.getColumnIndex("delyaddress"));
			/** 手机号码 */
			data.tel = cursor.getString(cursor.getColumnIndex("tel"));
			/** 上牌年份 */
			data.year = cursor.getString(cursor.getColumnIndex("year"));
			/** 公里数 */
			data.mileage = cursor.getString(cursor.getColumnIndex("mileage"));
			/** 车型 */
			data.carmodel = cursor.getString(cursor.getColumnIndex("carmodel"));
			data.yxtime = cursor.getString(cursor.getColumnIndex("yxtime"));
			/** 使用时间 */
			data.usedtime = cursor.getString(cursor.getColumnIndex("usedtime"));
			/** 联系人 */
			data.linkman = cursor.getString(cursor.getColumnIndex("linkman"));
			/** 改装店铺 */
			data.r_shop = cursor.getString(cursor.getColumnIndex("r_shop"));
			/** 图片路径 */
			data.imagelist = cursor.getString(cursor.getColumnIndex("imagelist"));
			// Adding at index 0 reverses the cursor order: rows read as _id 1, 2, 3 end up in the
			// list as [3, 2, 1].
			list.add(0, data);
		}
		// The cursor is closed before the database it reads from.
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * 插入数据
	 * 
	 * @param entry
	 * @return 插入数据表中的位置
	 */
	public long insert(PublishEntity entry) {
		SQLiteDatabase db = helper.getWritableDatabase();

		// Each key must match a column name created in SQLiteHelper.onCreate. _id is left out so
		// that SQLite assigns the next autoincrement value, and null fields are stored as SQL
		// NULL.
		ContentValues values = new ContentValues();
		values.put("uid", entry.uid);
		values.put("token", entry.token);
		values.put("address", entry.address);
		values.put("pictures", entry.pictures);
		values.put("lon", entry.lon);
		values.put("lat", entry.lat);
		values.put("at", entry.at);
		values.put("topic", entry.topic);
		values.put("user", entry.user);
		values.put("models", entry.models);
		values.put("type", entry.type);
		values.put("name", entry.name);
		values.put("refitList", entry.refitList);
		values.put("province", entry.province);
		values.put("city", entry.city);
		values.put("district", entry.district);
		values.put("price", entry.price);
		values.put("pu_price", entry.pu_price);
		values.put("delyaddress", entry.delyaddress);
		values.put("tel", entry.tel);
		values.put("year", entry.year);
		values.put("mileage", entry.mileage);
		values.put("carmodel", entry.carmodel);
		values.put("yxtime", entry.yxtime);
		values.put("usedtime", entry.usedtime);
		values.put("linkman", entry.linkman);
		values.put("r_shop", entry.r_shop);
		values.put("imagelist", entry.imagelist);
		// SQLiteDatabase.insert returns the new row's _id, or -1 if the insert fails, and that
		// value is returned to the caller unchanged.
		long rowid = db.insert("publish", null, values);
		db.close();
		return rowid;
	}

	/**
	 * 按id删除数据
	 * 
	 * @param id
	 */
	public void deleteById(int id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// The int id is turned into a string for the bound ? argument; an id with no matching row
		// deletes nothing and raises no error.
		db.delete("publish", "_id=?", new String[] { id + "" });
		db.close();
	}

	/**
	 * 删除所有数据
	 */
	public void deleteAll() {
		SQLiteDatabase db = helper.getWritableDatabase();
		// A null where clause matches every row, so this empties the table but keeps the table
		// itself and its autoincrement counter.
		db.delete("publish", null, null);
		db.close();
	}
}
