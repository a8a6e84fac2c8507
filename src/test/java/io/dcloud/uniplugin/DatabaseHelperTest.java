package io.dcloud.uniplugin;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void opensThePigDatabaseWithItsTable() {
        // Writing below needs onCreate to have made table "pig" with a "name" column in database
        // "pig".
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication(), "pig", null, 1);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", "A-17");
        db.insert("pig", null, values);
        try (Cursor cursor = db.rawQuery("select name from pig", null)) {
            // The new database held no rows before, so the first row is the one just inserted.
            cursor.moveToFirst();
            assertEquals("A-17", cursor.getString(0));
        }
        helper.close();
    }
}
