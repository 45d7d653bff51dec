/*
 * Stores publish records as rows of the "publish" SQLite table and reads them back, through one
 * shared instance that wraps the shared PublishDbHelper. Every public method is synchronized. Each
 * one opens a database from the helper, runs one query, insert or delete, and closes that database
 * before returning, so no handle stays open between calls. queryAll turns each row into a
 * PublishEntity whose fields are all strings apart from the key. insert writes only the fields
 * that are not null, so the other columns stay NULL in the new row.
 */
package com.pelvedor.gzq.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvedor.gzq.entity.PublishEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布
 */
public class PublishDao {
    /**
     * Created on the first getInstance call that has a non-null context, and kept for the rest of
     * the process.
     */
    private static PublishDao instance;
    /**
     * Shared PublishDbHelper that every method opens its database from.
     */
    public PublishDbHelper dbHelper;

    /**
     * If the first call passes a null context, this returns null and creates nothing. Once the
     * instance exists, the context argument is ignored.
     */
    public synchronized static PublishDao getInstance(Context context) {
        if (instance == null && context != null){
            instance = new PublishDao(context);
        }
        return instance;
    }
    private PublishDao(Context context) {
        dbHelper = PublishDbHelper.getInstance(context);
    }
    /**
     * Reads the whole table with no selection and no ORDER BY, then maps each row onto a new
     * entity. An empty table gives an empty list, never null.
     */
    public synchronized List<PublishEntity> queryAll() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.query("publish", null, null, null,
                null, null, null);
        List<PublishEntity> list = new ArrayList<PublishEntity>();
        while (c.moveToNext()) {
            PublishEntity entity = new PublishEntity();
            entity.id = c.getInt(c.getColumnIndex("_id"));
            entity.uid = c.getString(c.getColumnIndex("uid"));
            entity.token = c.getString(c.getColumnIndex("token"));
            // The column is spelled "addres" in the schema, in insert and here, so renaming it
            // means changing all three places together.
            entity.address=c.getString(c.getColumnIndex("addres"));
            entity.pictures=c.getString(c.getColumnIndex("pictures"));

            entity.lon=c.getString(c.getColumnIndex("lon"));
            entity.lat=c.getString(c.getColumnIndex("lat"));

            entity.at=c.getString(c.getColumnIndex("at"));
            entity.topic=c.getString(c.getColumnIndex("topic"));
            entity.user=c.getString(c.getColumnIndex("user"));

            entity.models=c.getString(c.getColumnIndex("models"));
            entity.type=c.getString(c.getColumnIndex("type"));
            entity.name=c.getString(c.getColumnIndex("name"));

            entity.refitList = c.getString(c.getColumnIndex("refitList"));

            entity.province = c.getString(c.getColumnIndex("province"));

            entity.city = c.getString(c.getColumnIndex("city"));
            entity.district = c.getString(c.getColumnIndex("district"));

            entity.price = c.getString(c.getColumnIndex("price"));
            entity.pu_price = c.getString(c.getColumnIndex("pu_price"));
            entity.delyaddress = c.getString(c.getColumnIndex("delyaddress"));

            entity.tel = c.getString(c.getColumnIndex("tel"));
            entity.year = c.getString(c.getColumnIndex("year"));
            entity.mileage = c.getString(c.getColumnIndex("mileage"));

            entity.carmodel = c.getString(c.getColumnIndex("carmodel"));
            entity.yxtime = c.getString(c.getColumnIndex("yxtime"));
            entity.usedtime = c.getString(c.getColumnIndex("usedtime"));

            entity.linkman = c.getString(c.getColumnIndex("linkman"));
            entity.r_shop = c.getString(c.getColumnIndex("r_shop"));
            entity.imagelist = c.getString(c.getColumnIndex("imagelist"));
            entity.state = c.getString(c.getColumnIndex("state"));
            entity.imagedetail = c.getString(c.getColumnIndex("imagedetail"));
            entity.partstype = c.getString(c.getColumnIndex("partstype"));
            entity.modifyPPs = c.getString(c.getColumnIndex("modifyPPs"));
            entity.relationProducts = c.getString(c.getColumnIndex("relationProducts"));

            entity.active_stopdate = c.getString(c.getColumnIndex("active_stopdate"));

            // newest first
            list.add(0, entity);
        }
        // The cursor is closed before the database, and after the loop, because rows can only be
        // read while both are open. The entities returned hold their own copies of the values.
        c.close();
        db.close();
        return list;
    }

    /**
     * Returns the row id from SQLiteDatabase.insert, which is -1 when the insert fails. entity.id
     * is never written, so each row gets a new value from the autoincrement _id key.
     */
    public synchronized long insert(PublishEntity entity) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        if(entity.uid!=null)
            cv.put("uid", entity.uid);
        if(entity.token!=null)
            cv.put("token", entity.token);
        // The entity's address field maps to the "addres" column.
        if(entity.address!=null)
            cv.put("addres", entity.address);
        if(entity.pictures!=null)
            cv.put("pictures", entity.pictures);
        if(entity.lon!=null)
            cv.put("lon", entity.lon);
        if(entity.lat!=null)
            cv.put("lat", entity.lat);
        if(entity.at!=null)
            cv.put("at", entity.at);
        if(entity.topic!=null)
            cv.put("topic", entity.topic);
        if(entity.user!=null)
            cv.put("user", entity.user);
        if(entity.models!=null)
            cv.put("models", entity.models);
        if(entity.type!=null)
            cv.put("type", entity.type);
        if(entity.name!=null)
            cv.put("name", entity.name);
        if(entity.refitList!=null)
            cv.put("refitList", entity.refitList);
        if(entity.province!=null)
            cv.put("province", entity.province);

        if(entity.city!=null)
            cv.put("city", entity.city);
        if(entity.district!=null)
            cv.put("district", entity.district);

        if(entity.price!=null)
            cv.put("price", entity.price);
        if(entity.pu_price!=null)
            cv.put("pu_price", entity.pu_price);
        if(entity.delyaddress!=null)
            cv.put("delyaddress", entity.delyaddress);

        if(entity.tel!=null)
            cv.put("tel", entity.tel);
        if(entity.year!=null)
            cv.put("year", entity.year);

        if(entity.mileage!=null)
            cv.put("mileage", entity.mileage);
        if(entity.carmodel!=null)
            cv.put("carmodel", entity.carmodel);

        if(entity.yxtime!=null)
            cv.put("yxtime", entity.yxtime);
        if(entity.usedtime!=null)
            cv.put("usedtime", entity.usedtime);

        if(entity.linkman!=null)
            cv.put("linkman", entity.linkman);
        if(entity.r_shop!=null)
            cv.put("r_shop", entity.r_shop);

        if(entity.imagelist!=null)
            cv.put("imagelist", entity.imagelist);

        if(entity.state!=null)
            cv.put("state", entity.state);
        if(entity.imagedetail!=null)
            cv.put("imagedetail", entity.imagedetail);
        if(entity.partstype!=null)
            cv.put("partstype", entity.partstype);
        if (entity.modifyPPs!=null)
            cv.put("modifyPPs",entity.modifyPPs);

        if(entity.relationProducts!=null)
            cv.put("relationProducts", entity.relationProducts);
        if(entity.active_stopdate!=null)
            cv.put("active_stopdate", entity.active_stopdate);

        // The null nullColumnHack means no column is forced to NULL. This only matters when every
        // field is null and the ContentValues is empty.
        long id = db.insert("publish", null, cv);
        db.close();
        return id;
    }

    /**
     * Deletes the row whose _id matches; the int is turned into a string to fill the "?"
     * placeholder. If no row matches, nothing is removed and no error is raised.
     */
    public synchronized void deleteById(int id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("publish", "_id=?", new String[] { "" + id });
        db.close();
    }
    /**
     * 删除所有数据
     */
    public synchronized void deleteAll() {
        // A null where clause removes every row. Because the key is AUTOINCREMENT, new rows keep
        // counting up from the highest _id used before, rather than starting again at 1.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("publish", null, null);
        db.close();
    }

}
