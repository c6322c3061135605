/*
 * Opens one SQLite database file and runs raw SQL with no bind arguments, returning either a
 * cursor or the first column of the first row.
 */
package app.naming;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Thin wrapper over one SQLite file at AppState.dbDir plus AppState.dbFileName; open must be called
 * before querying.
 */
public class DbHelper {
    
    public String dirPath=AppState.dbDir;

    public String fileName=AppState.dbFileName;
    
    public SQLiteDatabase database;
    
    public void open() {
        // The two parts are joined with no separator, so dbDir must end with one.
        database=SQLiteDatabase.openOrCreateDatabase(dirPath+fileName,null);
    }

    public Cursor query(String sql) {
        // The cursor is returned open; the caller owns it and must close it.
        return database.rawQuery(sql,new String[] {});
    }
    
    public String queryFirstString(String sql) {
        Cursor cursor=database.rawQuery(sql,new String[] {});
        cursor.moveToFirst();
        String result="";
        // An empty result leaves the empty string, never null.
        if(!cursor.isAfterLast()) {
            result=cursor.getString(0);
        }
        cursor.close();
        return result;
    }
    
}
