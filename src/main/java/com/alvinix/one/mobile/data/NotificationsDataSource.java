/*
 * Maps Notification objects to rows of the notification table by supplying the row parsing, column
 * values and table name that the inherited save, getById, delete and getAll use. It adds two
 * table-wide operations: clearing every row and counting rows still flagged as new. Each method
 * opens the writable database on first use and keeps it in the shared field.
 */
package com.alvinix.one.mobile.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.alvinix.one.mobile.model.Notification;

/**
 * Класс для работы с LocalNotification
 */
public class NotificationsDataSource extends GenericDataSource<Notification> {
    public NotificationsDataSource(Context context) {
        super(context);
    }

    @Override
    protected Notification parseFromCursor(Cursor cursor) {
        // Reads columns by position, so this order must match the CREATE statement: id, data,
        // date, is-new. A stored 1 becomes true and any other value false.
        Notification item = new Notification(cursor.getString(1), cursor.getLong(2), cursor.getInt(3) == 1);
        item.setId(cursor.getInt(0));
        return item;
    }

    @Override
    protected ContentValues getContentValues(Notification item) {
        // The id is not put, so an insert gets a fresh AUTOINCREMENT id and an update leaves the
        // id unchanged.
        ContentValues values = new ContentValues();
        values.put(ServiceDeskSQLiteHelper.DATA_COLUMN, item.getData());
        values.put(ServiceDeskSQLiteHelper.DATE_COLUMN, item.getDate());
        // Stored as 1 or 0, which both the parsing above and the new-count query compare with 1.
        values.put(ServiceDeskSQLiteHelper.IS_NEW_COLUMN, item.isNew());
        return values;
    }

    @Override
    protected String getTableName() {
        return ServiceDeskSQLiteHelper.TABLE_NOTIFICATION;
    }

    public void deleteAllItems() {
        if (database == null) {
            database = dbHelper.getWritableDatabase();
        }
        // Replaces the table with an empty one built from the shared CREATE statement instead of
        // deleting rows one by one.
        database.execSQL("DROP TABLE IF EXISTS " + ServiceDeskSQLiteHelper.TABLE_NOTIFICATION);
        database.execSQL(ServiceDeskSQLiteHelper.NOTIFICATION_TABLE_CREATE);
        Log.i(TAG, "deleted all items from " + getTableName());
    }

    /**
     * Вернуть количество не прочитанных уведомлений
     *
     * @return количество непрочитанных уведомлений
     */
    public int getCountNewNotification() {
        if (database == null) {
            database = dbHelper.getWritableDatabase();
        }
        String countQuery = "SELECT  * FROM " + ServiceDeskSQLiteHelper.TABLE_NOTIFICATION
                + " WHERE " + ServiceDeskSQLiteHelper.IS_NEW_COLUMN + " = 1";
        Cursor cursor = database.rawQuery(countQuery, null);
        // The count is the number of rows the cursor holds, although all columns are fetched.
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
