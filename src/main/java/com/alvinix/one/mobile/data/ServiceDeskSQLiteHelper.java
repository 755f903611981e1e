/*
 * Defines the schema of the local notification database and hands out one shared helper for
 * opening it. Data sources call getInstance and then ask it for the writable database. The
 * framework runs onCreate when the file is first made and onUpgrade when the stored version is
 * below DATABASE_VERSION. Here onUpgrade drops the notification table and rebuilds it, so stored
 * notifications are lost. Column names are public so data sources can build queries and content
 * values from them.
 */
package com.alvinix.one.mobile.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Класс для хранения локальных уведомлений
 */
public class ServiceDeskSQLiteHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "servisedesk.db";
    /**
     * Raising this number makes existing installs run onUpgrade, which discards all notifications.
     */
    private static final int DATABASE_VERSION = 2;

    public static final String TABLE_NOTIFICATION = "NOTIFICATION";

    public static final String ID_COLUMN = "_id";
    public static final String DATA_COLUMN = "DATA";
    public static final String DATE_COLUMN = "DATE";
    public static final String IS_NEW_COLUMN = "IS_NEW";

    private static final String PK_COLUMN_DECLARATION = ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT,\n";

    /**
     * The notification data source also runs this to recreate the table after clearing it, and it
     * reads columns by index in this order.
     */
    public static final String NOTIFICATION_TABLE_CREATE = "CREATE TABLE " +
            TABLE_NOTIFICATION + "(\n" +
            PK_COLUMN_DECLARATION +
            DATA_COLUMN + " TEXT NOT NULL,\n" +
            DATE_COLUMN + " INT NOT NULL,\n" +
            IS_NEW_COLUMN + " BOOLEAN NOT NULL \n" + ");";

    private static ServiceDeskSQLiteHelper mInstance;
    private Context context;


    /**
     * The first call creates the instance; later calls return it and ignore the context they pass.
     */
    public static ServiceDeskSQLiteHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ServiceDeskSQLiteHelper(context);
        }
        return mInstance;
    }

    public ServiceDeskSQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        Log.i("DB", "onCreate()");
        database.execSQL(NOTIFICATION_TABLE_CREATE);
        Log.i("DB", "Tables created");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.i(ServiceDeskSQLiteHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATION);
        // Rebuilds through onCreate so an upgraded database has the same schema as a fresh
        // install.
        onCreate(database);
    }
}
