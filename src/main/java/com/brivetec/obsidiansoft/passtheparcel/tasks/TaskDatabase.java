/*
 * Keeps tasks as rows of an SQLite table and turns them back into Task objects. insertTask writes
 * a Task's name and copies the new row id back into it. deleteTask removes the row with that id,
 * and getTasks rebuilds the whole list in ascending id order.
 */
package com.brivetec.obsidiansoft.passtheparcel.tasks;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Keeps the user's tasks, one row each, in the order they were added.
 */
public class TaskDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "tasks.db";
    private static final int DATABASE_VERSION = 1;

    public TaskDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps ids rising and never reuses a deleted id, so ordering by id gives
        // the order in which tasks were added.
        db.execSQL("CREATE TABLE tasks (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stores the task and gives it its row id; a failed insert leaves the id at -1.
     */
    public void insertTask(Task task) {
        ContentValues values = new ContentValues();
        values.put("name", task.getName());
        task.setId(getWritableDatabase().insert("tasks", null, values));
    }

    public void deleteTask(Task task) {
        // A Task that was never stored keeps id -1, which matches no row, so deleting it changes
        // nothing.
        getWritableDatabase().delete("tasks", "id = ?", new String[]{String.valueOf(task.getId())});
    }

    public ArrayList<Task> getTasks() {
        ArrayList<Task> tasks = new ArrayList<Task>();
        Cursor cursor = getReadableDatabase().query("tasks", new String[]{"id", "name"}, null, null, null, null, "id");
        while (cursor.moveToNext()) {
            // Index 0 is id and index 1 is name, as listed in the projection.
            Task task = new Task(cursor.getString(1));
            task.setId(cursor.getLong(0));
            tasks.add(task);
        }
        cursor.close();
        return tasks;
    }
}
