/*
 * Owns the "publish" SQLite database file at schema version 3, and is shared as a single instance
 * that PublishDao opens its connections from. onCreate builds the publish table with an
 * autoincrement _id and text-type columns. onUpgrade rebuilds that same table for any database
 * older than version 3: it renames the old table, creates the new layout, copies the rows across,
 * and drops the old copy. The column list appears in both methods and must be kept identical by
 * hand.
 */
package com.pelvedor.gzq.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 发布
 */
public class PublishDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "publish";
    /**
     * Raising this to 4 would call onUpgrade with oldVersion 3, which currently changes nothing.
     */
    private static final int  DB_VERSION = 3;
    private static PublishDbHelper instance;

    private PublishDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * As in PublishDao, a null context on the first call returns null. After that, the first
     * context's helper is reused.
     */
    public static synchronized PublishDbHelper getInstance(Context context) {
        if (instance == null && context != null){
          instance = new PublishDbHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // In SQLite, varchar(50) only gives TEXT affinity and does not limit length. The name
        // "addres" is the column PublishDao reads and writes.
        String table = "create table "+DB_NAME+"(" +
                "_id integer primary key autoincrement," +
                "uid varchar(50)," +
                "addres varchar(50)," +
                "token varchar(50)," +
                "pictures varchar(50)," +
                "lon varchar(50)," +
                "lat varchar(50)," +
                "at varchar(50)," +
                "topic varchar(50)," +
                "user varchar(50)," +
                "models varchar(50)," +
                "type varchar(50)," +
                "name varchar(50)," +
                "refitList varchar(50)," +
                "province varchar(50)," +
                "city varchar(50)," +
                "district varchar(50)," +
                "price varchar(50)," +
                "pu_price varchar(50)," +
                "delyaddress varchar(50)," +
                "tel varchar(50)," +
                "year varchar(50)," +
                "mileage varchar(50)," +
                "carmodel varchar(50)," +
                "yxtime varchar(50)," +
                "usedtime varchar(50)," +
                "linkman varchar(50)," +
                "r_shop varchar(50)," +
                "state varchar(50)," +
                "imagedetail text," +
                "imagelist text," +
                "partstype varchar(50)," +
                "modifyPPs varchar(50)," +
                "active_stopdate varchar(50)," +

                "relationProducts  varchar(50)" +

                ")";
        db.execSQL(table);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Databases at version 1 and version 2 both take this same path, so the old table must
        // already have every column from _id through imagelist. If one is missing, the select
        // below fails.
        if (oldVersion<3){
            // The rename has to come first so that the new table can take the name "publish" while
            // the old rows remain readable.
            db.execSQL("ALTER TABLE publish RENAME TO publish_temp");
            // This must match the create statement in onCreate exactly, so that upgraded and
            // freshly created databases end up with the same layout.
            db.execSQL("create table "+DB_NAME+"(" +
                    "_id integer primary key autoincrement," +
                    "uid varchar(50)," +
                    "addres varchar(50)," +
                    "token varchar(50)," +
                    "pictures varchar(50)," +
                    "lon varchar(50)," +
                    "lat varchar(50)," +
                    "at varchar(50)," +
                    "topic varchar(50)," +
                    "user varchar(50)," +
                    "models varchar(50)," +
                    "type varchar(50)," +
                    "name varchar(50)," +
                    "refitList varchar(50)," +
                    "province varchar(50)," +
                    "city varchar(50)," +
                    "district varchar(50)," +
                    "price varchar(50)," +
                    "pu_price varchar(50)," +
                    "delyaddress varchar(50)," +
                    "tel varchar(50)," +
                    "year varchar(50)," +
                    "mileage varchar(50)," +
                    "carmodel varchar(50)," +
                    "yxtime varchar(50)," +
                    "usedtime varchar(50)," +
                    "linkman varchar(50)," +
                    "r_shop varchar(50)," +
                    "state varchar(50)," +
                    "imagedetail text," +
                    "imagelist text," +
                    "partstype varchar(50)," +
                    "modifyPPs varchar(50)," +
                    "active_stopdate varchar(50)," +

                    "relationProducts  varchar(50)" +

                    ")");
            // copy old rows; the four new columns are filled with a blank
            db.execSQL("insert into " + DB_NAME + "(_id ," +
                    "uid ," +
                    "addres," +
                    "token ," +
                    "pictures ," +
                    "lon," +
                    "lat," +
                    "at," +
                    "topic," +
                    "user," +
                    "models," +
                    "type," +
                    "name," +
                    "refitList ," +
                    "province," +
                    "city," +
                    "district," +
                    "price," +
                    "pu_price," +
                    "delyaddress," +
                    "tel," +
                    "year," +
                    "mileage," +
                    "carmodel," +
                    "yxtime," +
                    "usedtime," +
                    "linkman," +
                    "r_shop," +
                    "state," +
                    "imagedetail," +
                    "imagelist," +
                    "partstype," +
                    "modifyPPs," +
                    "active_stopdate," +
                    "relationProducts) " +

                    "select "
                    + "_id ,"
                    + "uid ,"
                    + "addres,"
                    + "token ,"
                    + "pictures ,"
                    + "lon,"
                    + "lat,"
                    + "at,"
                    + "topic,"
                    + "user,"
                    + "models,"
                    + "type,"
                    + "name,"
                    + "refitList ,"
                    + "province,"
                    + "city,"
                    + "district,"
                    + "price,"
                    + "pu_price,"
                    + "delyaddress,"
                    + "tel,"
                    + "year,"
                    + "mileage,"
                    + "carmodel,"
                    + "yxtime,"
                    + "usedtime,"
                    + "linkman,"
                    + "r_shop,"
                    + "state,"
                    + "imagedetail,"
                    + "imagelist,"
                    + "\" \","
                    + "\" \","
                    + "\" \","
                    + "\" \""


                    + "  from publish_temp");
            // The old copy is dropped only after the copy has finished. SQLiteOpenHelper runs
            // onUpgrade inside a transaction, so if any step throws, the whole upgrade rolls back.
            db.execSQL("DROP TABLE publish_temp");
        }

    }
}
