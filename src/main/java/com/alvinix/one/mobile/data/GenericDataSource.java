package com.alvinix.one.mobile.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.alvinix.one.mobile.model.DBItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Базисный класс для работы с БД
 */
public abstract class GenericDataSource<T extends DBItem> {
    protected static final String TAG = "DB";

    protected Context context;
    /**
     * Opened lazily by the first call of any method and then kept open; every method repeats the
     * null check before touching it.
     */
    protected SQLiteDatabase database;
    protected ServiceDeskSQLiteHelper dbHelper;

    /**
     * Сохранить в БД
     * <p/>
     * Если у сущности Id == 0 или getById вернуло null, создает новую запись
     * Если у сущности Id  > 0 и getById возвращает сущность, перезаписывает со всеми данными запись в БД
     *
     * @param item Сущность для сохранения
     */
    public void save(T item) {
        if (database == null) {
            database = dbHelper.getWritableDatabase();
        }
        // An item with a nonzero id but no matching row, such as one already deleted, is inserted
        // again instead of updated.
        if (item.getId() == 0 || getById(item.getId()) == null) {
            ContentValues values = getContentValues(item);
            // insert returns a long, so the cast to int truncates ids beyond Integer.MAX_VALUE. A
            // failed insert returns -1, and that becomes the item's id.
            int id = (int) database.insert(getTableName(), null, values);
            item.setId(id);
        } else {
            // Every column from getContentValues is written, so fields left unset in the item
            // overwrite the stored values.
            database.update(getTableName(), getContentValues(item), ServiceDeskSQLiteHelper.ID_COLUMN + " = ?",
                    new String[]{String.valueOf(item.getId())});
        }
        Log.i(TAG, "save() from " + getTableName() + ". " + item.getId() + " item saved");
    }

    /**
     * Возвращает сущность по идентификатору записи
     * <p/>
     * Если по  ид не найдена запись, то возвращает null
     *
     * @param id - ид записи
     * @return сущность
     */
    public T getById(int id) {
        if (database == null) {
            database = dbHelper.getWritableDatabase();
        }

        Cursor cursor = database.query(getTableName(), null, ServiceDeskSQLiteHelper.ID_COLUMN + " = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        cursor.moveToFirst();
        // An empty result leaves the cursor after the last row, so the method returns null. If
        // several rows match, only the first is parsed.
        if (cursor.isAfterLast()) {
            cursor.close();
            return null;
        }
        T item = parseFromCursor(cursor);

        cursor.close();
        Log.i(TAG, "getById(" + id + ") from " + getTableName());
        return item;
    }

    /**
     * Удалить из БД сущность
     *
     * @param item Удаляемая сущность
     */
    public void delete(T item) {
        if (database == null) {
            database = dbHelper.getWritableDatabase();
        }
        database.delete(getTableName(), ServiceDeskSQLiteHelper.ID_COLUMN + " = " + item.getId(), null);
        Log.i(TAG, "delete() from " + getTableName() + ". " + item.getId() + " item deleted");
    }

    /**
     * Возвращает все item-сущности, которые удалось загрузить из БД
     *
     * @return List<T>
     */
    public List<T> getAll() {
        if (database == null) {
            database = dbHelper.getWritableDatabase();
        }
        List<T> items = new ArrayList<T>();
        Cursor cursor = database.query(getTableName(), null, null, null, null, null, null);

        /**
         * Пройти по возвращаемому курсору.
         * Если курсор двигается в перед, то полуить значение и добавить в List.
         *
         */
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            items.add(parseFromCursor(cursor));
        }
        cursor.close();
        Log.i(TAG, "getAll() from " + getTableName() + ". " + items.size() + " items selected");
        return items;
    }

    /**
     * Конвертировать текущую строку курсора в сущность
     * <p/>
     * Данный метод предполагается использовать как внутренние
     *
     * @param cursor курсор
     * @return сущность
     */
    protected abstract T parseFromCursor(Cursor cursor);

    /**
     * Конвертировать Cущность в ContentValues
     * <p/>
     * Данный метод предполагается использовать как внутренние
     *
     * @param item Сущность для конвертации
     * @return ContentValues
     */
    protected abstract ContentValues getContentValues(T item);

    /**
     * Используется для стандартных операций с БД. При операции надо явно указать таблицу для работы
     *
     * @return имя таблицы
     */
    protected abstract String getTableName();

    /**
     * All data sources share the one helper instance from getInstance.
     */
    public GenericDataSource(Context context) {
        this.context = context;
        dbHelper = ServiceDeskSQLiteHelper.getInstance(context);
    }
}
