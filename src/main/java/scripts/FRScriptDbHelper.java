package scripts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The scripts database. exec_on_boot holds the text "true" or "false".
 */
public final class FRScriptDbHelper extends SQLiteOpenHelper {
    public FRScriptDbHelper(Context context) {
        super(context, "shell_scripts.db", null, 1);
    }

    @Override public final void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE shell_data (id INTEGER PRIMARY KEY AUTOINCREMENT, label TEXT, data TEXT, exec_on_boot TEXT)");
    }

    @Override public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public final ArrayList<ShellScript> getScripts() {
        ArrayList<ShellScript> scripts = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        try (Cursor cursor = db.query("shell_data", new String[]{"id", "label", "data", "exec_on_boot"}, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                scripts.add(new ShellScript(cursor.getInt(0), cursor.getString(1), cursor.getString(2), Boolean.parseBoolean(cursor.getString(3))));
            }
        }
        db.close();
        return scripts;
    }

    public final void updateScript(int id, String label, String command, boolean execOnBoot) {
        ContentValues values = new ContentValues();
        values.put("label", label);
        values.put("data", command);
        values.put("exec_on_boot", String.valueOf(execOnBoot));
        SQLiteDatabase db = getWritableDatabase();
        db.update("shell_data", values, "id=?", new String[]{String.valueOf(id)});
        db.close();
    }
}
