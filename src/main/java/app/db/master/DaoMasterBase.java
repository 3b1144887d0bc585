package app.db.master;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.android.soltator.databasemanager.vivinomodels.DaoMaster;

/**
 * The generated DaoMaster (schema version DaoMaster.SCHEMA_VERSION) under the name the database
 * helper extends.
 */
public class DaoMasterBase extends DaoMaster {

    public DaoMasterBase(SQLiteDatabase db) {
        super(db);
    }

    /** Opens the database file; a new one gets every table of the schema. */
    public static abstract class OpenHelperBase extends DaoMaster.OpenHelper {
        public OpenHelperBase(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }
    }
}
