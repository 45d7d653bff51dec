/*
 * Keeps the signed-in user's profile as a row in the "user_info" table of "user.db". saveUser
 * first calls clearUser and then inserts one row. loadUser reads every row and returns the last
 * one read, or null when the table is empty. Each method closes the helper's database when it is
 * done, and the next call reopens it. The class is not a singleton, so several instances can open
 * the same file.
 */
package com.pelvedor.gzq.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvedor.gzq.entity.User;
import com.pelvedor.gzq.utils.LogHelper;

/**
 * 用户信息操作类
 */
public class UserDb extends SQLiteOpenHelper {

    private static String dbName = "user.db";
    private static String tableName = "user_info";
    /**
     * Log tag used with LogHelper: the runtime simple class name.
     */
    private String tag = getClass().getSimpleName();

    /**
     * Schema version 1 with an empty onUpgrade, so raising the version would leave the table as it
     * is.
     */
    public UserDb(Context context) {
        super(context, dbName, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table has no primary key, so it can hold duplicate rows. saveUser clears the table
        // before inserting to keep at most one row.
        db.execSQL(" create table " + tableName + " (uid int, name char, token char, type int, address char, password char, avatar char, prestige int, share int, attention int, fans int, brand char, models char, isfriend int, rank int, shield int)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * 返回用户信息
     *
     * @return user
     */
    public User loadUser() {
        LogHelper.debug(tag, "获取用户信息");
        Cursor c = getReadableDatabase().rawQuery("select * from " + tableName, null);
        User user = null;

        // Each row replaces the previous user object, so if there are several rows, the last one
        // the cursor returns is the one kept.
        while (c.moveToNext()) {
            user = new User();

            user.setUid(getIntColumn(c, "uid"));
            user.setName(getStringColumn(c, "name"));
            user.setToken(getStringColumn(c, "token"));
            user.setType(getIntColumn(c, "type"));
            user.setAddress(getStringColumn(c, "address"));
            user.setPassword(getStringColumn(c, "password"));
            user.setAvatar(getStringColumn(c, "avatar"));
            user.setPrestige(getIntColumn(c, "prestige"));
            user.setShare(getIntColumn(c, "share"));
            user.setAttention(getIntColumn(c, "attention"));
            user.setFans(getIntColumn(c, "fans"));
            user.setBrand(getStringColumn(c, "brand"));
            user.setModels(getStringColumn(c, "models"));
            user.setIsfriend(getIntColumn(c, "isfriend"));
            user.setRank(getIntColumn(c, "rank"));
            user.setShield(getIntColumn(c, "shield"));
        }

        if (user != null) {
            // The token is logged only as "***", or as null when it is absent.
            LogHelper.debug(tag, "用户信息: \n" +
                    "token:" + (user.getToken() != null ? "***" : null) + "\n" +
                    "nickName:" + user.getName() + "\n");
        }
        c.close();
        closeDb();
        return user;
    }

    /**
     * 保存用户信息
     *
     * @param user
     */
    public void saveUser(User user) {
        LogHelper.debug(tag, "存储用户信息");
        // clearUser closes the database, so getWritableDatabase on the next line opens it again.
        clearUser();
        SQLiteDatabase db = getWritableDatabase();

        String sql = "insert into " + tableName + "(uid, name, token, type, address, password, avatar, prestige, share, attention, fans, brand, models, isfriend, rank, shield) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        // The arguments must stay in the same order as the column list above: sixteen values for
        // sixteen placeholders.
        Object[] bindArgs = {user.getUid(), user.getName(), user.getToken(), user.getType(), user.getAddress(), user.getPassword(), user.getAvatar(), user.getPrestige(), user.getShare(), user.getAttention(), user.getFans(), user.getBrand(), user.getModels(), user.getIsfriend(), user.getRank(), user.getShield()};
        db.execSQL(sql, bindArgs);
        closeDb();
    }

    /**
     * 清理用户信息
     */
    public void clearUser() {
        LogHelper.debug(tag, "清理用户信息");
        SQLiteDatabase db = getWritableDatabase();
        db.delete(tableName, null, null);
        closeDb();
    }

    /**
     * 关闭数据库
     */
    public void closeDb() {
        // Closes any database this helper has open. A later getReadableDatabase or
        // getWritableDatabase call opens it again.
        close();
    }

    /**
     * 获得字符串型
     */
    private String getStringColumn(Cursor c, String key) {
        // getColumnIndex returns -1 when the column is missing. The same lookup is used in
        // getIntColumn.
        return c.getString(c.getColumnIndex(key));
    }

    /**
     * 获得int型
     */
    private int getIntColumn(Cursor c, String key) {
        return c.getInt(c.getColumnIndex(key));
    }
}
