/*
 * Opens one process-wide SQLite database through a greenDAO session and keeps the open database
 * and session in static fields, which every static helper and DAO getter reads. init builds a
 * helper, opens the database and then releases the ready latch. The transaction helpers block on
 * that latch, so they only reach the database once an open has finished. During open, the
 * framework may call onUpgrade. That method walks version thresholds in ascending order; below 50
 * it rebuilds the whole schema and carries offline rows across through _TMP tables. FTS4 virtual
 * tables, kept in step by triggers, mirror selected text columns for search, and the database file
 * can be copied to external storage.
 */
package app.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.android.soltator.databasemanager.othermodels.MatchStatus;
import com.android.soltator.databasemanager.vivinomodels.ActivityDao;
import com.android.soltator.databasemanager.vivinomodels.ActivityStatisticsDao;
import com.android.soltator.databasemanager.vivinomodels.AwardDao;
import com.android.soltator.databasemanager.vivinomodels.CellarHistoryDao;
import com.android.soltator.databasemanager.vivinomodels.CommunityReviewDao;
import com.android.soltator.databasemanager.vivinomodels.CompetitionDao;
import com.android.soltator.databasemanager.vivinomodels.CorrectionCommentDao;
import com.android.soltator.databasemanager.vivinomodels.CorrectionsDao;
import com.android.soltator.databasemanager.vivinomodels.CountryDao;
import com.android.soltator.databasemanager.vivinomodels.DaoMaster;
import com.android.soltator.databasemanager.vivinomodels.DaoSession;
import com.android.soltator.databasemanager.vivinomodels.DbCurrencyDao;
import com.android.soltator.databasemanager.vivinomodels.DetectionRuleDao;
import com.android.soltator.databasemanager.vivinomodels.DrinkingWindowDao;
import com.android.soltator.databasemanager.vivinomodels.ExpertReviewDao;
import com.android.soltator.databasemanager.vivinomodels.ExpertReviewerDao;
import com.android.soltator.databasemanager.vivinomodels.FollowingReviewDao;
import com.android.soltator.databasemanager.vivinomodels.FoodDao;
import com.android.soltator.databasemanager.vivinomodels.FoodToWineDao;
import com.android.soltator.databasemanager.vivinomodels.FoodToWineStyleDao;
import com.android.soltator.databasemanager.vivinomodels.GrapeDao;
import com.android.soltator.databasemanager.vivinomodels.GrapeToCorrectionsDao;
import com.android.soltator.databasemanager.vivinomodels.GrapeToRegionDao;
import com.android.soltator.databasemanager.vivinomodels.GrapeToVintageDao;
import com.android.soltator.databasemanager.vivinomodels.GrapeToWineDao;
import com.android.soltator.databasemanager.vivinomodels.GrapeToWineStyleDao;
import com.android.soltator.databasemanager.vivinomodels.HelpfulReviewDao;
import com.android.soltator.databasemanager.vivinomodels.ItemCountDao;
import com.android.soltator.databasemanager.vivinomodels.LabelScanDao;
import com.android.soltator.databasemanager.vivinomodels.LastActivityDao;
import com.android.soltator.databasemanager.vivinomodels.LatestReviewDao;
import com.android.soltator.databasemanager.vivinomodels.LightWineryDao;
import com.android.soltator.databasemanager.vivinomodels.MarketPriceDao;
import com.android.soltator.databasemanager.vivinomodels.MedianDao;
import com.android.soltator.databasemanager.vivinomodels.MerchantDao;
import com.android.soltator.databasemanager.vivinomodels.NotificationDao;
import com.android.soltator.databasemanager.vivinomodels.NotificationParametersDao;
import com.android.soltator.databasemanager.vivinomodels.NotificationStatusDao;
import com.android.soltator.databasemanager.vivinomodels.OtherFollowersDao;
import com.android.soltator.databasemanager.vivinomodels.PlaceDao;
import com.android.soltator.databasemanager.vivinomodels.PlanDao;
import com.android.soltator.databasemanager.vivinomodels.PremiumSubscriptionDao;
import com.android.soltator.databasemanager.vivinomodels.PriceAvailabilityDao;
import com.android.soltator.databasemanager.vivinomodels.PriceDao;
import com.android.soltator.databasemanager.vivinomodels.QuickCompareDao;
import com.android.soltator.databasemanager.vivinomodels.RankingDao;
import com.android.soltator.databasemanager.vivinomodels.RegionDao;
import com.android.soltator.databasemanager.vivinomodels.ReviewDao;
import com.android.soltator.databasemanager.vivinomodels.StoryDao;
import com.android.soltator.databasemanager.vivinomodels.TopListDao;
import com.android.soltator.databasemanager.vivinomodels.UserCellarDao;
import com.android.soltator.databasemanager.vivinomodels.UserContextDao;
import com.android.soltator.databasemanager.vivinomodels.UserDao;
import com.android.soltator.databasemanager.vivinomodels.UserNotificationDao;
import com.android.soltator.databasemanager.vivinomodels.UserPriceRangeDao;
import com.android.soltator.databasemanager.vivinomodels.UserRelationshipDao;
import com.android.soltator.databasemanager.vivinomodels.UserStatisticsDao;
import com.android.soltator.databasemanager.vivinomodels.UserVintageDao;
import com.android.soltator.databasemanager.vivinomodels.UserWineStyleDao;
import com.android.soltator.databasemanager.vivinomodels.UsersFbFriendsDao;
import com.android.soltator.databasemanager.vivinomodels.ViewToActivityDao;
import com.android.soltator.databasemanager.vivinomodels.VintageDao;
import com.android.soltator.databasemanager.vivinomodels.VintageRankingDao;
import com.android.soltator.databasemanager.vivinomodels.VintageStatisticsDao;
import com.android.soltator.databasemanager.vivinomodels.VintageTopListRankingDao;
import com.android.soltator.databasemanager.vivinomodels.VolumeDao;
import com.android.soltator.databasemanager.vivinomodels.WineCriticDao;
import com.android.soltator.databasemanager.vivinomodels.WineCriticReviewDao;
import com.android.soltator.databasemanager.vivinomodels.WineDao;
import com.android.soltator.databasemanager.vivinomodels.WineExplorerSearchDao;
import com.android.soltator.databasemanager.vivinomodels.WineFactsDao;
import com.android.soltator.databasemanager.vivinomodels.WineImageDao;
import com.android.soltator.databasemanager.vivinomodels.WineRankingDao;
import com.android.soltator.databasemanager.vivinomodels.WineSearchHistoryDao;
import com.android.soltator.databasemanager.vivinomodels.WineStatisticsDao;
import com.android.soltator.databasemanager.vivinomodels.WineStyleDao;
import com.android.soltator.databasemanager.vivinomodels.WineStyleFactsDao;
import com.android.soltator.databasemanager.vivinomodels.WineStyleLevelDao;
import com.android.soltator.databasemanager.vivinomodels.WineStyleLevelUpDao;
import com.android.soltator.databasemanager.vivinomodels.WineStyleRelatedDao;
import com.android.soltator.databasemanager.vivinomodels.WineTypeDao;
import com.android.soltator.databasemanager.vivinomodels.WineryDao;
import com.android.soltator.databasemanager.vivinomodels.WineryReviewDao;
import com.android.soltator.databasemanager.vivinomodels.WineryStatisticsDao;
import com.soltator.android.CoreApplication;

import app.db.master.DaoMasterBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;

/**
 * Per-open state (context, vacuumOnUpgrade) lives on the instance, while the opened database, its
 * session, the verbose flag and the latch are static and shared by the whole process, so the
 * newest init replaces what all callers see.
 */
public class DatabaseHelper extends DaoMasterBase.OpenHelperBase {
    /**
     * File name handed to the open helper and, through exportDatabase, used as the source file
     * that copyDatabaseFile copies.
     */
    public static final String             DATABASE_NAME     = "soltator-db";
    public static final String             TAG               = DatabaseHelper.class.getSimpleName();

    /**
     * Database opened by the most recent open(); null until the first open, so the static helpers
     * that read it throw NullPointerException if called earlier.
     */
    public static SQLiteDatabase           database;
    /**
     * Session built over database in open(); deleteAllData and every DAO getter go through it, so
     * it must be set before any of them run.
     */
    public static DaoSession               daoSession;
    /**
     * Static so the static restoreTempTables can read it; each new DatabaseHelper overwrites it
     * with its own constructor argument.
     */
    public static boolean                  verbose;
    /**
     * Counted down by init once the database is open. Each init starts a new latch, so database
     * users also wait while a later init reopens the database.
     */
    public static CountDownLatch           ready             = new CountDownLatch(1);
    /**
     * Kept for getPreferences, which onUpgrade uses to write its flags.
     */
    public final Context                   context;
    /**
     * Set by onUpgrade, which runs inside getWritableDatabase, and read by open right after that
     * call returns, so VACUUM runs only on an open that actually upgraded the schema.
     */
    public boolean                         vacuumOnUpgrade;

    /**
     * Stores the verbose flag in the shared static field rather than on the instance, so the last
     * helper constructed decides it for every static method.
     */
    public DatabaseHelper(boolean verbose, Context ctx, String name, SQLiteDatabase.CursorFactory factory) {
        super(ctx, name, factory);
        context = ctx;
        DatabaseHelper.verbose = verbose;
    }

    /**
     * Synchronized on the class, so two inits never interleave and the static getters wait for a
     * running init. A fresh latch is installed before opening, so threads calling awaitReady block
     * while the reopen is in progress. After the open, both the new latch and the previous one are
     * counted down, which also releases threads still parked on the old latch. If open throws,
     * neither countDown runs and the new latch stays at 1.
     */
    public static synchronized void init(boolean verbose, Context context) {
        // Shortcut scheme to initialize and open the database immediately.
        final CountDownLatch previous = ready;
        ready = new CountDownLatch(1);
        final DatabaseHelper databaseHelper = new DatabaseHelper(verbose, context, DATABASE_NAME, null);
        databaseHelper.open();
        // Released only after open has set database and daoSession, so awaitReady never returns
        // while either is still from an older open or null.
        ready.countDown();
        previous.countDown();
    }

    /**
     * Private "wine_list" store holding the flags that onUpgrade writes (force_upgrade,
     * downloading_user_wine_data, update_user_vintage_data, pref_key_logo).
     */
    public final SharedPreferences getPreferences() {
        return context.getSharedPreferences("wine_list", Context.MODE_PRIVATE);
    }

    /**
     * The order matters: getWritableDatabase may run onCreate or onUpgrade, and onUpgrade sets
     * vacuumOnUpgrade. WAL is then enabled and an optional VACUUM runs, and only after that is the
     * session built. FTS indexes are checked on every open, not only after an upgrade, so tables
     * created by onCreate also get them.
     */
    public void open() {
        database = getWritableDatabase();
        database.enableWriteAheadLogging();
        if (vacuumOnUpgrade) {
            // Reclaims the pages freed by the tables that onUpgrade dropped and rebuilt.
            database.execSQL("VACUUM");
        }
        daoSession = new DaoMasterBase(database).newSession();

        Database db = daoSession.getDatabase();
        // The first pass uses IF NOT EXISTS, so virtual tables and triggers already present are
        // left alone. If that pass throws, the whole set is attempted again without the clause. If
        // the retry also fails, the error is only logged, so open still completes and the session
        // is usable without search indexes.
        try {
            createFtsIndexes(db, true);
        } catch (Exception e) {
            // Retry without IF NOT EXISTS
            try {
                createFtsIndexes(db, false);
            } catch (Exception e1) {
                Log.w(TAG, "Exception: " + e1);
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only delegates to the base helper; the search indexes are not created here but by open
        // once the database is returned.
        super.onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Overriding this replaces the framework's default, which throws on a downgrade, with a
        // log line, so a file from a newer schema is opened as it stands.
        Log.w(TAG, "onDowngrade");
    }

    /**
     * Empties the listed tables one DAO at a time, each as its own statement, with no transaction
     * opened here. Tables not listed, such as REGION, GRAPE, WINE_STYLE and FOOD, keep their rows.
     * Deletes on tables that have an FTS mirror fire the _bd trigger for each row, which also
     * clears the matching virt_ entries. daoSession must already be set.
     */
    public static void deleteAllData() {
        daoSession.getCorrectionsDao().deleteAll();
        daoSession.getUserVintageDao().deleteAll();
        daoSession.getVintageDao().deleteAll();
        daoSession.getWineImageDao().deleteAll();
        daoSession.getWineryDao().deleteAll();
        daoSession.getWineDao().deleteAll();
        daoSession.getGrapeToWineDao().deleteAll();
        daoSession.getGrapeToVintageDao().deleteAll();
        daoSession.getGrapeToCorrectionsDao().deleteAll();
        daoSession.getFoodToWineDao().deleteAll();
        daoSession.getExpertReviewerDao().deleteAll();
        daoSession.getUserWineStyleDao().deleteAll();
        daoSession.getRankingDao().deleteAll();
        daoSession.getWineryStatisticsDao().deleteAll();
        daoSession.getVintageRankingDao().deleteAll();
        daoSession.getWineRankingDao().deleteAll();
        daoSession.getReviewDao().deleteAll();
        daoSession.getUserDao().deleteAll();
        daoSession.getUserStatisticsDao().deleteAll();
        daoSession.getUserPriceRangeDao().deleteAll();
        daoSession.getActivityDao().deleteAll();
        daoSession.getWineStatisticsDao().deleteAll();
        daoSession.getLabelScanDao().deleteAll();
        daoSession.getTopListDao().deleteAll();
        daoSession.getVintageTopListRankingDao().deleteAll();
        daoSession.getActivityStatisticsDao().deleteAll();
        daoSession.getWineryReviewDao().deleteAll();
        daoSession.getFollowingReviewDao().deleteAll();
        daoSession.getCommunityReviewDao().deleteAll();
        daoSession.getUserContextDao().deleteAll();
        daoSession.getPremiumSubscriptionDao().deleteAll();
        daoSession.getVintageStatisticsDao().deleteAll();
        daoSession.getUserRelationshipDao().deleteAll();
        daoSession.getQuickCompareDao().deleteAll();
        daoSession.getPriceDao().deleteAll();
        daoSession.getDrinkingWindowDao().deleteAll();
        daoSession.getLightWineryDao().deleteAll();
        daoSession.getCorrectionCommentDao().deleteAll();
        daoSession.getCellarHistoryDao().deleteAll();
        daoSession.getUserCellarDao().deleteAll();
        daoSession.getExpertReviewDao().deleteAll();
        daoSession.getCountryDao().deleteAll();
        daoSession.getDbCurrencyDao().deleteAll();
        daoSession.getWineStyleLevelUpDao().deleteAll();
        daoSession.getPlaceDao().deleteAll();
        daoSession.getNotificationDao().deleteAll();
        daoSession.getLastActivityDao().deleteAll();
        daoSession.getWineExplorerSearchDao().deleteAll();

        daoSession.getBadgesDao().deleteAll();
        daoSession.getOtherFollowersDao().deleteAll();
        daoSession.getUsersFbFriendsDao().deleteAll();

        daoSession.getWineSearchHistoryDao().deleteAll();
        daoSession.getLatestReviewDao().deleteAll();
        daoSession.getHelpfulReviewDao().deleteAll();
        daoSession.getItemCountDao().deleteAll();
        daoSession.getPriceAvailabilityDao().deleteAll();
        daoSession.getMarketPriceDao().deleteAll();
        daoSession.getMedianDao().deleteAll();
        daoSession.getMerchantDao().deleteAll();
        daoSession.getPlanDao().deleteAll();
        daoSession.getUserNotificationDao().deleteAll();
        daoSession.getNotificationParametersDao().deleteAll();
        daoSession.getNotificationStatusDao().deleteAll();
        daoSession.getDetectionRuleDao().deleteAll();
    }

    /**
     * Creates one ascending index per property, named IDX_<table>_<column>. For example, table
     * USER_VINTAGE and a column C give "CREATE INDEX IF NOT EXISTS IDX_USER_VINTAGE_C ON
     * USER_VINTAGE (C ASC);". IF NOT EXISTS makes repeated calls no-ops, so upgrade steps can call
     * it freely.
     */
    public static void createIndexes(final Database db, final String tableName2, final Property... values) {
        for (Property value : values) {
            db.execSQL(new StringBuilder("CREATE INDEX IF NOT EXISTS IDX_").append(tableName2).append("_").append(value.columnName).append(" ON ")
                    .append(tableName2).append(" (").append(value.columnName).append(" ASC);").toString());
        }
    }

    /**
     * Sets up the search mirror for each listed table in sequence. The first failure throws out of
     * the method and skips the remaining tables, which is why open retries the whole list rather
     * than a single table. CORRECTIONS indexes four columns together; each other table indexes
     * one.
     */
    public final void createFtsIndexes(Database db, boolean ifNotExists) {
        createFtsIndex(db, "CORRECTIONS", ifNotExists, CorrectionsDao.Properties.Vintage_year, CorrectionsDao.Properties.Wine_name,
                CorrectionsDao.Properties.Winery_name, CorrectionsDao.Properties.Region_name);
        createFtsIndex(db, "VINTAGE", ifNotExists, VintageDao.Properties.Name);
        createFtsIndex(db, "WINE", ifNotExists, WineDao.Properties.Name);
        createFtsIndex(db, "WINERY", ifNotExists, WineryDao.Properties.Name);
        createFtsIndex(db, "REGION", ifNotExists, RegionDao.Properties.Name);
        createFtsIndex(db, "USER_VINTAGE", ifNotExists, UserVintageDao.Properties.Personal_note);
        createFtsIndex(db, "FOOD", ifNotExists, FoodDao.Properties.Name);
        createFtsIndex(db, "PLACE", ifNotExists, PlaceDao.Properties.Name);
        createFtsIndex(db, "COUNTRY", ifNotExists, CountryDao.Properties.Name);
        createFtsIndex(db, "LIGHT_WINERY", ifNotExists, LightWineryDao.Properties.Name);
        createFtsIndex(db, "REVIEW", ifNotExists, ReviewDao.Properties.Note);
        createFtsIndex(db, "WINE_STYLE", ifNotExists, WineStyleDao.Properties.Name);
        createFtsIndex(db, "GRAPE", ifNotExists, GrapeDao.Properties.Name);
    }

    /**
     * Restores offline data from the temporary tables into the recreated tables
     */
    public static void restoreTempTables(SQLiteDatabase database) {
        try {
            // Built from the live schemas on each call, so the copy follows whatever columns both
            // tables have at this moment.
            String columns = commonColumns(database, "USER_VINTAGE");
            database.execSQL("INSERT INTO USER_VINTAGE (" + columns + ") SELECT " + columns + " FROM USER_VINTAGE_TMP");
            if (verbose) {
                String count = "USER_VINTAGE restored count: " + DatabaseUtils.longForQuery(database, "SELECT count(*) FROM USER_VINTAGE", null);
            }
        } catch (Exception e) {}
        try {
            String columns = commonColumns(database, "LABEL_SCAN");
            database.execSQL("INSERT INTO LABEL_SCAN (" + columns + ") SELECT " + columns + " FROM LABEL_SCAN_TMP");
            if (verbose) {
                String count = "LABEL_SCAN restored count: " + DatabaseUtils.longForQuery(database, "SELECT count(*) FROM LABEL_SCAN", null);
            }
        } catch (Exception e) {}
        try {
            String columns = commonColumns(database, "REVIEW");
            database.execSQL("INSERT INTO REVIEW (" + columns + ") SELECT " + columns + " FROM REVIEW_TMP");
            if (verbose) {
                String count = "REVIEW restored count: " + DatabaseUtils.longForQuery(database, "SELECT count(*) FROM REVIEW", null);
            }
        } catch (Exception e) {}
        try {
            String columns = commonColumns(database, "PRICE");
            database.execSQL("INSERT INTO PRICE (" + columns + ") SELECT " + columns + " FROM PRICE_TMP");

            if (verbose) {
                String count = "PRICE restored count: " + DatabaseUtils.longForQuery(database, "SELECT count(*) FROM PRICE", null);
            }
        } catch (Exception e) {}
        try {
            String columns = commonColumns(database, "PLACE");
            database.execSQL("INSERT INTO PLACE (" + columns + ") SELECT " + columns + " FROM PLACE_TMP");

            if (verbose) {
                String count = "PLACE restored count: " + DatabaseUtils.longForQuery(database, "SELECT count(*) FROM PLACE", null);
            }
        } catch (Exception e) {}

        // These drops sit outside the try blocks, so the _TMP tables are removed even when a
        // restore failed, and an error here propagates to onUpgrade.
        database.execSQL("DROP TABLE IF EXISTS USER_VINTAGE_TMP");
        database.execSQL("DROP TABLE IF EXISTS LABEL_SCAN_TMP");
        database.execSQL("DROP TABLE IF EXISTS REVIEW_TMP");
        database.execSQL("DROP TABLE IF EXISTS PRICE_TMP");
        database.execSQL("DROP TABLE IF EXISTS PLACE_TMP");
    }

    /**
     * Comma-separated, quoted names of the columns that both table and its _TMP copy have.
     */
    private static String commonColumns(SQLiteDatabase database, String table) {
        Set<String> tmpColumns = new HashSet<>();
        Cursor cursor = database.rawQuery("PRAGMA table_info(" + table + "_TMP)", null);
        try {
            while (cursor.moveToNext()) {
                tmpColumns.add(cursor.getString(cursor.getColumnIndexOrThrow("name")).toUpperCase(Locale.ROOT));
            }
        } finally {
            // Closed in finally so a failing read does not leak the cursor before the second query
            // reuses the variable.
            cursor.close();
        }
        StringBuilder columns = new StringBuilder();
        cursor = database.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                if (tmpColumns.contains(name.toUpperCase(Locale.ROOT))) {
                    columns.append(columns.length() > 0 ? "," : "").append("\"").append(name).append("\"");
                }
            }
        } finally {
            cursor.close();
        }
        return columns.toString();
    }

    /**
     * Copies offline data into temporary tables before the schema is recreated
     */
    public static void backupTempTables(SQLiteDatabase database) {
        try {
            database.execSQL("CREATE TABLE USER_VINTAGE_TMP AS " + "SELECT DISTINCT uv.* FROM USER_VINTAGE uv " + "JOIN LABEL_SCAN ls ON uv.LOCAL_LABEL_ID = ls.LOCAL_ID "
                    + "WHERE ls.MATCH_STATUS = '" + MatchStatus.Offline + "'");

            database.execSQL("CREATE TABLE LABEL_SCAN_TMP AS " + " SELECT DISTINCT * FROM LABEL_SCAN " + "WHERE MATCH_STATUS = '"
                    + MatchStatus.Offline + "'");
            database.execSQL("CREATE TABLE REVIEW_TMP AS " + "SELECT DISTINCT * FROM REVIEW " + "WHERE ID IS NULL");
            // PRICE rows are reached through USER_VINTAGE.price_id, so only prices referenced by
            // an offline user vintage are kept.
            database.execSQL("CREATE TABLE PRICE_TMP AS " + "SELECT DISTINCT p.* FROM USER_VINTAGE uv " + "JOIN LABEL_SCAN ls ON uv.LOCAL_LABEL_ID = ls.LOCAL_ID "
                    + "JOIN PRICE p ON uv.price_id = p._id " + "WHERE ls.MATCH_STATUS = '" + MatchStatus.Offline + "'");
            database.execSQL("CREATE TABLE PLACE_TMP AS SELECT DISTINCT p.* FROM USER_VINTAGE uv JOIN LABEL_SCAN ls ON uv.LOCAL_LABEL_ID = ls.LOCAL_ID "
                    + "JOIN PLACE p ON uv.PLACE_ID = p.ID WHERE ls.MATCH_STATUS = ?", new Object[] {MatchStatus.Offline.name()});
        } catch (Exception e) {}
    }

    public final void replaceHttpWithHttps(final Database db, final Property column) {
        db.execSQL("UPDATE WINE_IMAGE SET " + column.columnName + " = REPLACE(" + column.columnName + ", 'http:', 'https:')");
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        CoreApplication.instance.onPairLogged("oldVersion", String.valueOf(oldVersion));
        CoreApplication.instance.onPairLogged("newVersion", String.valueOf(newVersion));
        vacuumOnUpgrade = true;
        // The early return skips the incremental steps, because the tables were just created from
        // the current entity definitions, and repeating ALTER TABLE ADD for existing columns would
        // throw.
        if (oldVersion < 50) {
            // Recreate all tables, keeping the offline data. Sets force_upgrade to true
            backupTempTables((SQLiteDatabase) db.getRawDatabase());
            // Backup must come before this drop and restore after the create, or the offline rows
            // would be lost with the old tables.
            DaoMaster.dropAllTables(db, true);
            DaoMaster.createAllTables(db, true);
            restoreTempTables((SQLiteDatabase) db.getRawDatabase());

            // Set only on the rebuild path, after restoreTempTables has run.
            getPreferences().edit().putBoolean("force_upgrade", true).apply();
            return;
        }
        // set downloading_user_wine_data to false
        getPreferences().edit().putBoolean("downloading_user_wine_data", false).apply();
        // 51
        if (oldVersion < 51) {
            // Only the preference is set here; no data is changed in this step.
            getPreferences().edit().putBoolean("update_user_vintage_data", true).apply();
        }

        // 52
        if (oldVersion < 52) {
            // createTable with true adds IF NOT EXISTS, while the ALTERs below are unguarded, so
            // any of those columns already present aborts the upgrade with an exception.
            ViewToActivityDao.createTable(db, true);
            db.execSQL("ALTER TABLE ACTIVITY ADD " + ActivityDao.Properties.Object_json.columnName + " TEXT");
            db.execSQL("ALTER TABLE WINE_IMAGE ADD " + WineImageDao.Properties.Placeholder.columnName + " TEXT");
            db.execSQL("ALTER TABLE USER_STATISTICS ADD " + UserStatisticsDao.Properties.Activity_stories_count.columnName + " INTEGER");
            StoryDao.createTable(db, true);
        }

        // 53
        if (oldVersion < 53) {
            // Rebuilds WINE by copying it to WINE_TMP, recreating the table and inserting back
            // only the ten named columns; other columns of the new table get their defaults. Any
            // failure in this block is swallowed, and the upgrade goes on with the next step.
            try {
                db.execSQL("CREATE TABLE WINE_TMP AS SELECT * FROM WINE");
                WineDao.dropTable(db, true);
                WineDao.createTable(db, true);
                db.execSQL("INSERT INTO WINE"
                        + "(id, name, description, type_id, style_id, image_id, region_id, winery_id, price_average_id, non_vintage) SELECT id, name, description, type_id, style_id, image_id, region_id, winery_id, price_average_id, non_vintage FROM "
                        + "WINE_TMP");
                db.execSQL("DROP TABLE WINE_TMP");
            } catch (Exception e) {}
        }

        // 54
        if (oldVersion < 54) {
            // Drop KEYWORD and rebuild USER
            db.execSQL("DROP TABLE IF EXISTS KEYWORD");
            // Same copy-drop-create-copy pattern as WINE, but unguarded, so a failure here ends
            // the whole upgrade. Only the thirteen listed columns are carried over.
            db.execSQL("CREATE TABLE USER_TMP AS SELECT * FROM USER");
            UserDao.dropTable(db, true);
            UserDao.createTable(db, true);
            db.execSQL("INSERT INTO USER"
                    + "(id, seo_name, alias, is_featured, image_id, bio, website, address, purchase_order_count, visibility, ranking, background_image_id, last_activity_id) SELECT id, seo_name, alias, is_featured, image_id, bio, website, address, purchase_order_count, visibility, ranking, background_image_id, last_activity_id FROM "
                    + "USER_TMP");
            db.execSQL("DROP TABLE USER_TMP");

            // Rebuild USER_STATISTICS
            db.execSQL("CREATE TABLE USER_STATISTICS_TMP AS SELECT * FROM USER_STATISTICS");
            // Default missing activity_stories_count values to 0
            db.execSQL("UPDATE USER_STATISTICS_TMP SET activity_stories_count = IFNULL(activity_stories_count, 0)");

            UserStatisticsDao.dropTable(db, true);
            UserStatisticsDao.createTable(db, true);
            // The first INSERT reads following_count from the copy. If that column does not exist,
            // the statement throws and the fallback reads followings_count instead, so either old
            // spelling is accepted.
            try {
                db.execSQL("INSERT INTO USER_STATISTICS"
                        + "(id, followers_count, followings_count, ratings_count, reviews_count, wishlist_count, user_vintages_count, user_price_range_id, activity_stories_count) SELECT id, followers_count, following_count, ratings_count, reviews_count, wishlist_count, user_vintages_count, user_price_range_id, activity_stories_count FROM "
                        + "USER_STATISTICS_TMP");
            } catch (Exception e) {
                db.execSQL("INSERT INTO USER_STATISTICS"
                        + "(id, followers_count, followings_count, ratings_count, reviews_count, wishlist_count, user_vintages_count, user_price_range_id, activity_stories_count) SELECT id, followers_count, followings_count, ratings_count, reviews_count, wishlist_count, user_vintages_count, user_price_range_id, activity_stories_count FROM "
                        + "USER_STATISTICS_TMP");
            }
            db.execSQL("DROP TABLE USER_STATISTICS_TMP");

            // Add new columns
            try {
                db.execSQL("ALTER TABLE VINTAGE_STATISTICS ADD " + VintageStatisticsDao.Properties.Reviews_count.columnName + " INTEGER");
            } catch (Exception e) {}
            try {
                db.execSQL("ALTER TABLE VINTAGE_STATISTICS ADD " + VintageStatisticsDao.Properties.Status.columnName + " TEXT");
            } catch (Exception e) {}
        }
        // 55
        if (oldVersion < 55) {
            // Guarded like the 54 columns, and repeated in step 59, so a database that already has
            // them passes through both steps.
            try {
                db.execSQL("ALTER TABLE USER_VINTAGE ADD " + UserVintageDao.Properties.Scanned_at.columnName + " INTEGER");
            } catch (Exception e) {}
            try {
                db.execSQL("ALTER TABLE USER_VINTAGE ADD " + UserVintageDao.Properties.Updated_at.columnName + " INTEGER");
            } catch (Exception e) {}
            // One call per column; IF NOT EXISTS inside createIndexes makes a repeat of this step
            // harmless.
            createIndexes(db, "USER_VINTAGE", UserVintageDao.Properties.Scanned_at);
            createIndexes(db, "USER_VINTAGE", UserVintageDao.Properties.Updated_at);
            createIndexes(db, "USER_VINTAGE", UserVintageDao.Properties.Cellared_at);
            createIndexes(db, "USER_VINTAGE", UserVintageDao.Properties.Wishlisted_at);
            createIndexes(db, "LABEL_SCAN", LabelScanDao.Properties.Id);

            // Backfills SCANNED_AT from the linked scan's CREATED_AT, but only where that scan has
            // a server ID. The correlated subquery returns NULL when no such scan exists, so those
            // rows get NULL, overwriting any value already there. When several scans match, SQLite
            // uses the first row it finds.
            db.execSQL("UPDATE USER_VINTAGE SET SCANNED_AT = (SELECT CREATED_AT FROM LABEL_SCAN WHERE USER_VINTAGE.LOCAL_LABEL_ID = LABEL_SCAN.LOCAL_ID AND LABEL_SCAN.ID IS NOT NULL)");
        }

        // 56 - https
        if (oldVersion < 56) {
            // Fourteen image columns are rewritten one UPDATE each; all touch WINE_IMAGE.
            replaceHttpWithHttps(db, WineImageDao.Properties.Variation_small);
            replaceHttpWithHttps(db, WineImageDao.Properties.Variation_medium);
            replaceHttpWithHttps(db, WineImageDao.Properties.Variation_large);
            replaceHttpWithHttps(db, WineImageDao.Properties.Variation_small_square);
            replaceHttpWithHttps(db, WineImageDao.Properties.Variation_medium_square);
            replaceHttpWithHttps(db, WineImageDao.Properties.Bottle_large);
            replaceHttpWithHttps(db, WineImageDao.Properties.Bottle_medium);
            replaceHttpWithHttps(db, WineImageDao.Properties.Bottle_medium_square);
            replaceHttpWithHttps(db, WineImageDao.Properties.Bottle_small);
            replaceHttpWithHttps(db, WineImageDao.Properties.Bottle_small_square);
            replaceHttpWithHttps(db, WineImageDao.Properties.Label_large);
            replaceHttpWithHttps(db, WineImageDao.Properties.Label_medium);
            replaceHttpWithHttps(db, WineImageDao.Properties.Label_medium_square);
            replaceHttpWithHttps(db, WineImageDao.Properties.Label_small_square);

            // Unlike the SQL REPLACE above, replaceFirst changes only the first "http:" in the
            // stored value, and nothing is written when the preference is absent.
            String logoUrl = getPreferences().getString("pref_key_logo", null);
            if (logoUrl != null) {
                logoUrl = logoUrl.replaceFirst("http:", "https:");
                getPreferences().edit().putString("pref_key_logo", logoUrl).apply();
            }

            try {
                // Only SQLiteException is caught here, so a column that already exists does not
                // stop the upgrade.
                db.execSQL("ALTER TABLE WINERY ADD " + WineryDao.Properties.BackgroundVideo.columnName + " TEXT");
            } catch (SQLiteException e) {}
        }
        // Re-insert all WINE_STYLE and GRAPE rows after creating their search indices
        if (oldVersion < 57) {
            // Creates FTS4 indices for search
            try {
                // Same two-pass retry as in open, but per table, so a failure on WINE_STYLE does
                // not prevent the GRAPE index.
                createFtsIndex(db, "WINE_STYLE", true, WineStyleDao.Properties.Name);
            } catch (Exception e) {
                try {
                    createFtsIndex(db, "WINE_STYLE", false, WineStyleDao.Properties.Name);
                } catch (Exception e1) {
                    Log.w(TAG, "Exception: " + e1);
                }
            }
            try {
                createFtsIndex(db, "GRAPE", true, GrapeDao.Properties.Name);
            } catch (Exception e) {
                try {
                    createFtsIndex(db, "GRAPE", false, GrapeDao.Properties.Name);
                } catch (Exception e1) {
                    Log.w(TAG, "Exception: " + e1);
                }
            }

            // Writing each row back onto itself fires the AFTER INSERT trigger created just above,
            // which adds the row to virt_WINE_STYLE or virt_GRAPE. Without this, the new indexes
            // would cover only rows written after this upgrade.
            db.execSQL("INSERT OR REPLACE INTO WINE_STYLE SELECT * FROM WINE_STYLE");
            db.execSQL("INSERT OR REPLACE INTO GRAPE SELECT * FROM GRAPE");
        }

        if (oldVersion < 58) {
            // Five unguarded ALTERs; a column that already exists throws and ends the upgrade at
            // this step.
            db.execSQL("ALTER TABLE WINE_EXPLORER_SEARCH ADD " + WineExplorerSearchDao.Properties.Acidity.columnName + " TEXT");
            db.execSQL("ALTER TABLE WINE_EXPLORER_SEARCH ADD " + WineExplorerSearchDao.Properties.Fizziness.columnName + " TEXT");
            db.execSQL("ALTER TABLE WINE_EXPLORER_SEARCH ADD " + WineExplorerSearchDao.Properties.Intensity.columnName + " TEXT");
            db.execSQL("ALTER TABLE WINE_EXPLORER_SEARCH ADD " + WineExplorerSearchDao.Properties.Sweetness.columnName + " TEXT");
            db.execSQL("ALTER TABLE WINE_EXPLORER_SEARCH ADD " + WineExplorerSearchDao.Properties.Tannin.columnName + " TEXT");
        }
        if (oldVersion < 59) {
            // Unguarded, unlike the two USER_VINTAGE columns after it, which repeat step 55 and
            // are only added when still missing.
            db.execSQL("ALTER TABLE WINERY ADD " + WineryDao.Properties.Status.columnName + " INTEGER");

            try {
                db.execSQL("ALTER TABLE USER_VINTAGE ADD " + UserVintageDao.Properties.Scanned_at.columnName + " INTEGER");
            } catch (Exception e) {}
            try {
                db.execSQL("ALTER TABLE USER_VINTAGE ADD " + UserVintageDao.Properties.Updated_at.columnName + " INTEGER");
            } catch (Exception e) {}
        }
    }

    /**
     * Builds an external-content FTS4 table named virt_<table> over the given columns, plus four
     * triggers that keep it in step with the source rows. For table WINE with one property whose
     * column is NAME, columnsArg is "NAME" and newColumnsArg is "new.NAME". At least one property
     * is required: with none, setLength(-1) throws before any SQL runs.
     */
    public final void createFtsIndex(Database db, final String table, boolean ifNotExists, Property... fields) {
        // Both CREATE VIRTUAL TABLE and CREATE TRIGGER accept IF NOT EXISTS. When the flag is
        // false, an object that already exists makes the statement throw.
        String orReplaceArg = ifNotExists ? "IF NOT EXISTS " : "";
        // The initial capacity assumes about fifteen characters per column; the builders grow past
        // it when needed.
        StringBuilder columnsArg = new StringBuilder(fields.length * 15);
        StringBuilder newColumnsArg = new StringBuilder(fields.length * 15);
        for (Property appendedField : fields) {
            columnsArg.append(appendedField.columnName).append(",");
            newColumnsArg.append("new.").append(appendedField.columnName).append(",");
        }
        // Removes the trailing comma the loop leaves after the last column.
        columnsArg.setLength(columnsArg.length() - 1);
        newColumnsArg.setLength(newColumnsArg.length() - 1);
        final String virtualTable = "virt_" + table;
        // unicode61 tokenizer from Android 5.0 on, simple tokenizer before that
        String tokenizer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? "unicode61" : "simple";
        try {
            // With content=<table>, FTS4 stores only the index and reads the text from the source
            // table, matching FTS docid to the source rowid. For WINE this yields "CREATE VIRTUAL
            // TABLE IF NOT EXISTS  virt_WINE USING fts4(tokenize=unicode61, content=WINE, NAME)".
            db.execSQL("CREATE VIRTUAL TABLE " + orReplaceArg + " " + virtualTable + " USING fts4(tokenize=" + tokenizer + ", content=" + table + ", " + columnsArg
                    + ")");
            // The index entry is deleted BEFORE the update or delete, while the old text is still
            // in the source table, because an external-content FTS4 table needs that text to
            // remove the old terms.
            db.execSQL("CREATE TRIGGER " + orReplaceArg + " " + table + "_bu BEFORE UPDATE ON " + table + " BEGIN DELETE FROM " + virtualTable
                    + " WHERE docid=old.rowid; END;");
            db.execSQL("CREATE TRIGGER " + orReplaceArg + " " + table + "_bd BEFORE DELETE ON " + table + " BEGIN DELETE FROM " + virtualTable
                    + " WHERE docid=old.rowid; END;");
            // AFTER triggers re-add the row under new.rowid with the new values. Together with the
            // BEFORE pair, an update is handled as delete followed by insert.
            db.execSQL("CREATE TRIGGER " + orReplaceArg + " " + table + "_au AFTER UPDATE ON " + table + " BEGIN INSERT INTO " + virtualTable + "(docid, " + columnsArg
                    + ") VALUES(new.rowid, " + newColumnsArg + "); END;");
            db.execSQL("CREATE TRIGGER " + orReplaceArg + " " + table + "_ai AFTER INSERT ON " + table + " BEGIN INSERT INTO " + virtualTable + "(docid, " + columnsArg
                    + ") VALUES(new.rowid, " + newColumnsArg + "); END;");
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Waits for the latch, then marks the transaction open on the calling thread as successful; it
     * must come between beginTransaction and endTransaction on the same thread.
     */
    public static void markTransactionSuccessful() {
        awaitReady();
        database.setTransactionSuccessful();
    }

    /**
     * Waits until init has opened the database. An interrupt does not end the wait; it is kept
     * for the caller.
     */
    private static void awaitReady() {
        boolean interrupted = false;
        while (ready.getCount() > 0) {
            try {
                ready.await();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * A non-exclusive (IMMEDIATE) transaction. Combined with write-ahead logging, other
     * connections can keep reading while this thread writes.
     */
    public static void beginTransaction() {
        awaitReady();
        database.beginTransactionNonExclusive();
    }

    public static void endTransaction() {
        awaitReady();
        // Commits if markTransactionSuccessful was called since beginTransaction, otherwise rolls
        // back.
        database.endTransaction();
    }

    public static boolean isInTransaction() {
        // Unlike the transaction helpers, this and the query helpers below do not wait on the
        // latch and read database directly.
        return database.inTransaction();
    }

    public static Cursor rawQuery(String sql, String[] selectionArgs) {
        // The caller owns the returned cursor and must close it.
        return database.rawQuery(sql, selectionArgs);
    }

    public static Cursor query(String sql) {
        return rawQuery(sql, null);
    }

    /**
     * Synchronized on the class like init, so a call made during init waits and then returns the
     * newly opened database.
     */
    public static synchronized SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * Like every DAO getter below, synchronized on the class, so it waits for a running init and
     * returns the DAO of the session current at that moment.
     */
    public static synchronized ActivityDao getActivityDao() {
        return daoSession.getActivityDao();
    }

    public static synchronized ActivityStatisticsDao getActivityStatisticsDao() {
        return daoSession.getActivityStatisticsDao();
    }

    public static synchronized AwardDao getAwardDao() {
        return daoSession.getAwardDao();
    }

    public static synchronized CellarHistoryDao getCellarHistoryDao() {
        return daoSession.getCellarHistoryDao();
    }

    public static synchronized CommunityReviewDao getCommunityReviewDao() {
        return daoSession.getCommunityReviewDao();
    }

    public static synchronized CompetitionDao getCompetitionDao() {
        return daoSession.getCompetitionDao();
    }

    public static synchronized CorrectionCommentDao getCorrectionCommentDao() {
        return daoSession.getCorrectionCommentDao();
    }

    public static synchronized CorrectionsDao getCorrectionsDao() {
        return daoSession.getCorrectionsDao();
    }

    public static synchronized CountryDao getCountryDao() {
        return daoSession.getCountryDao();
    }

    public static synchronized DbCurrencyDao getDbCurrencyDao() {
        return daoSession.getDbCurrencyDao();
    }

    public static synchronized DetectionRuleDao getDetectionRuleDao() {
        return daoSession.getDetectionRuleDao();
    }

    public static synchronized DrinkingWindowDao getDrinkingWindowDao() {
        return daoSession.getDrinkingWindowDao();
    }

    public static synchronized ExpertReviewDao getExpertReviewDao() {
        return daoSession.getExpertReviewDao();
    }

    public static synchronized ExpertReviewerDao getExpertReviewerDao() {
        return daoSession.getExpertReviewerDao();
    }

    public static synchronized FollowingReviewDao getFollowingReviewDao() {
        return daoSession.getFollowingReviewDao();
    }

    public static synchronized FoodDao getFoodDao() {
        return daoSession.getFoodDao();
    }

    /**
     * Returns the same DAO as getFoodDao.
     */
    public static synchronized FoodDao getFoodsDao() {
        return daoSession.getFoodDao();
    }

    public static synchronized FoodToWineDao getFoodToWineDao() {
        return daoSession.getFoodToWineDao();
    }

    public static synchronized FoodToWineStyleDao getFoodToWineStyleDao() {
        return daoSession.getFoodToWineStyleDao();
    }

    public static synchronized GrapeDao getGrapeDao() {
        return daoSession.getGrapeDao();
    }

    public static synchronized GrapeToCorrectionsDao getGrapeToCorrectionsDao() {
        return daoSession.getGrapeToCorrectionsDao();
    }

    public static synchronized GrapeToRegionDao getGrapeToRegionDao() {
        return daoSession.getGrapeToRegionDao();
    }

    public static synchronized GrapeToVintageDao getGrapeToVintageDao() {
        return daoSession.getGrapeToVintageDao();
    }

    public static synchronized GrapeToWineDao getGrapeToWineDao() {
        return daoSession.getGrapeToWineDao();
    }

    public static synchronized GrapeToWineStyleDao getGrapeToWineStyleDao() {
        return daoSession.getGrapeToWineStyleDao();
    }

    public static synchronized HelpfulReviewDao getHelpfulReviewDao() {
        return daoSession.getHelpfulReviewDao();
    }

    public static synchronized ItemCountDao getItemCountDao() {
        return daoSession.getItemCountDao();
    }

    public static synchronized LabelScanDao getLabelScanDao() {
        return daoSession.getLabelScanDao();
    }

    public static synchronized LastActivityDao getLastActivityDao() {
        return daoSession.getLastActivityDao();
    }

    public static synchronized LatestReviewDao getLatestReviewDao() {
        return daoSession.getLatestReviewDao();
    }

    public static synchronized LightWineryDao getLightWineryDao() {
        return daoSession.getLightWineryDao();
    }

    public static synchronized MarketPriceDao getMarketPriceDao() {
        return daoSession.getMarketPriceDao();
    }

    public static synchronized MedianDao getMedianDao() {
        return daoSession.getMedianDao();
    }

    public static synchronized MerchantDao getMerchantDao() {
        return daoSession.getMerchantDao();
    }

    public static synchronized NotificationDao getNotificationDao() {
        return daoSession.getNotificationDao();
    }

    public static synchronized NotificationParametersDao getNotificationParametersDao() {
        return daoSession.getNotificationParametersDao();
    }

    public static synchronized NotificationStatusDao getNotificationStatusDao() {
        return daoSession.getNotificationStatusDao();
    }

    public static synchronized OtherFollowersDao getOtherFollowersDao() {
        return daoSession.getOtherFollowersDao();
    }

    public static synchronized PlaceDao getPlaceDao() {
        return daoSession.getPlaceDao();
    }

    public static synchronized PlanDao getPlanDao() {
        return daoSession.getPlanDao();
    }

    public static synchronized PremiumSubscriptionDao getPremiumSubscriptionDao() {
        return daoSession.getPremiumSubscriptionDao();
    }

    public static synchronized PriceAvailabilityDao getPriceAvailabilityDao() {
        return daoSession.getPriceAvailabilityDao();
    }

    public static synchronized PriceDao getPriceDao() {
        return daoSession.getPriceDao();
    }

    public static synchronized QuickCompareDao getQuickCompareDao() {
        return daoSession.getQuickCompareDao();
    }

    public static synchronized RankingDao getRankingDao() {
        return daoSession.getRankingDao();
    }

    public static synchronized RegionDao getRegionDao() {
        return daoSession.getRegionDao();
    }

    public static synchronized ReviewDao getReviewDao() {
        return daoSession.getReviewDao();
    }

    public static synchronized StoryDao getStoryDao() {
        return daoSession.getStoryDao();
    }

    public static synchronized TopListDao getTopListDao() {
        return daoSession.getTopListDao();
    }

    public static synchronized UserCellarDao getUserCellarDao() {
        return daoSession.getUserCellarDao();
    }

    public static synchronized UserContextDao getUserContextDao() {
        return daoSession.getUserContextDao();
    }

    public static synchronized UserDao getUserDao() {
        return daoSession.getUserDao();
    }

    public static synchronized UserNotificationDao getUserNotificationDao() {
        return daoSession.getUserNotificationDao();
    }

    public static synchronized UserPriceRangeDao getUserPriceRangeDao() {
        return daoSession.getUserPriceRangeDao();
    }

    public static synchronized UserRelationshipDao getUserRelationshipDao() {
        return daoSession.getUserRelationshipDao();
    }

    public static synchronized UserStatisticsDao getUserStatisticsDao() {
        return daoSession.getUserStatisticsDao();
    }

    public static synchronized UserVintageDao getUserVintageDao() {
        return daoSession.getUserVintageDao();
    }

    public static synchronized UserWineStyleDao getUserWineStyleDao() {
        return daoSession.getUserWineStyleDao();
    }

    public static synchronized UsersFbFriendsDao getUsersFbFriendsDao() {
        return daoSession.getUsersFbFriendsDao();
    }

    public static synchronized ViewToActivityDao getViewToActivityDao() {
        return daoSession.getViewToActivityDao();
    }

    public static synchronized VintageDao getVintageDao() {
        return daoSession.getVintageDao();
    }

    public static synchronized VintageRankingDao getVintageRankingDao() {
        return daoSession.getVintageRankingDao();
    }

    public static synchronized VintageStatisticsDao getVintageStatisticsDao() {
        return daoSession.getVintageStatisticsDao();
    }

    public static synchronized VintageTopListRankingDao getVintageTopListRankingDao() {
        return daoSession.getVintageTopListRankingDao();
    }

    public static synchronized VolumeDao getVolumeDao() {
        return daoSession.getVolumeDao();
    }

    public static synchronized WineCriticDao getWineCriticDao() {
        return daoSession.getWineCriticDao();
    }

    public static synchronized WineCriticReviewDao getWineCriticReviewDao() {
        return daoSession.getWineCriticReviewDao();
    }

    public static synchronized WineDao getWineDao() {
        return daoSession.getWineDao();
    }

    public static synchronized WineExplorerSearchDao getWineExplorerSearchDao() {
        return daoSession.getWineExplorerSearchDao();
    }

    public static synchronized WineFactsDao getWineFactsDao() {
        return daoSession.getWineFactsDao();
    }

    public static synchronized WineImageDao getWineImageDao() {
        return daoSession.getWineImageDao();
    }

    public static synchronized WineRankingDao getWineRankingDao() {
        return daoSession.getWineRankingDao();
    }

    public static synchronized WineSearchHistoryDao getWineSearchHistoryDao() {
        return daoSession.getWineSearchHistoryDao();
    }

    public static synchronized WineStatisticsDao getWineStatisticsDao() {
        return daoSession.getWineStatisticsDao();
    }

    public static synchronized WineStyleDao getWineStyleDao() {
        return daoSession.getWineStyleDao();
    }

    public static synchronized WineStyleFactsDao getWineStyleFactsDao() {
        return daoSession.getWineStyleFactsDao();
    }

    public static synchronized WineStyleLevelDao getWineStyleLevelDao() {
        return daoSession.getWineStyleLevelDao();
    }

    public static synchronized WineStyleLevelUpDao getWineStyleLevelUpDao() {
        return daoSession.getWineStyleLevelUpDao();
    }

    public static synchronized WineStyleRelatedDao getWineStyleRelatedDao() {
        return daoSession.getWineStyleRelatedDao();
    }

    public static synchronized WineTypeDao getWineTypeDao() {
        return daoSession.getWineTypeDao();
    }

    public static synchronized WineryDao getWineryDao() {
        return daoSession.getWineryDao();
    }

    public static synchronized WineryReviewDao getWineryReviewDao() {
        return daoSession.getWineryReviewDao();
    }

    public static synchronized WineryStatisticsDao getWineryStatisticsDao() {
        return daoSession.getWineryStatisticsDao();
    }

    /**
     * Resolves the source with getDatabasePath and writes to a path under the external storage
     * root, truncating any existing file there. It copies in 8 KB chunks until read returns -1.
     * Returns null when the source file does not exist or when any exception occurs during the
     * copy; that exception is logged. Only an IOException from closing the streams in finally
     * escapes.
     */
    public static File copyDatabaseFile(final Context context, final String filePathBuild, final String filePathDest) throws IOException {
        final File dbFile = context.getDatabasePath(filePathBuild);
        FileInputStream input = null;
        FileOutputStream output = null;
        try {
            final File destFile = new File(Environment.getExternalStorageDirectory(), filePathDest);
            if (dbFile.exists()) {
                output = new FileOutputStream(destFile);
                input = new FileInputStream(dbFile);
                byte[] buffer = new byte[8192];
                int c;
                while ((c = input.read(buffer)) != -1) {
                    output.write(buffer, 0, c);
                }
                return destFile;
            } else {
                return null;
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception: ", e);
            return null;
        } finally {
            if (input != null) {
                input.close();
            }
            if (output != null) {
                output.close();
                output.close();
            }
        }
    }

    public static File exportDatabase(final Context context) throws IOException {
        // Copies the main database file to "soltator.db" at the external storage root, returning
        // null as copyDatabaseFile does.
        return copyDatabaseFile(context, DATABASE_NAME, "soltator.db");
    }
}
