/*
 * Stores toilet records in a local SQLite database and answers "toilets within a distance of this
 * point" queries against it. Each record spans three tables: the main Toilets row, plus one
 * Accessibility_Details row and one Features row, both keyed by toilet_id. addToilets writes all
 * three inside one transaction, along with precomputed sines and cosines of the coordinates.
 * getToilets joins the tables back together, filters by great-circle distance computed in SQL from
 * those columns, and builds Toilet objects. Every read and write goes through the shared
 * sqLiteDatabase handle, so openDatabase must run before them and closeDatabase after.
 */
package toilets.australia.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import toilets.australia.asynctasks.SearchToiletsTask;
import toilets.australia.models.Toilet;

import static toilets.australia.commons.UnitConverter.convertBooleanToInt;
import static toilets.australia.commons.UnitConverter.convertIntToBoolean;
import static toilets.australia.commons.UnitConverter.degToRad;
import static toilets.australia.commons.UnitConverter.getDistanceInSuitableUnit;

public class SqliteUtils extends SQLiteOpenHelper{
    /**
     * Accessibility_Details and Features have no key of their own; each gets one row per toilet,
     * written next to its Toilets row by addToilets.
     */
    private static final String TABLE_TOILETS = "Toilets";
    private static final String TABLE_ACCESSIBILITY_DETAILS = "Accessibility_Details";
    private static final String TABLE_FEATURES = "Features";

    private static final String COLUMN_ID = "id";

    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_ADDRESS = "address";
    private static final String COLUMN_TOWN = "town";
    private static final String COLUMN_STATE = "state";
    private static final String COLUMN_POSTCODE = "postcode";

    private static final String COLUMN_MALE = "male";
    private static final String COLUMN_FEMALE = "female";
    private static final String COLUMN_UNISEX = "unisex";

    private static final String COLUMN_FACILITY_TYPE = "facility_type";
    private static final String COLUMN_TOILET_TYPE = "toilet_type";
    private static final String COLUMN_ACCESS_LIMITED = "access_limited";
    private static final String COLUMN_PAYMENT_REQUIRED = "payment_required";
    private static final String COLUMN_KEY_REQUIRED = "key_required";
    private static final String COLUMN_ACCESS_NOTE = "access_note";
    private static final String COLUMN_PARKING = "parking";
    private static final String COLUMN_PARKING_NOTE = "parking_note";
    private static final String COLUMN_IS_OPEN = "is_open";
    private static final String COLUMN_OPENING_HOURS_SCHEDULE = "opening_hours_schedule";
    private static final String COLUMN_OPENING_HOURS_NOTE = "opening_hours_note";

    private static final String COLUMN_LATITUDE = "latitude";
    private static final String COLUMN_LONGITUDE = "longitude";

    /**
     * Cosines and sines of the coordinates in radians, stored at insert time so buildDistanceQuery
     * can express spherical distance in SQL with only multiplication and addition.
     */
    private static final String COLUMN_COS_LATITUDE = "cos_latitude";
    private static final String COLUMN_COS_LONGITUDE = "cos_longitude";
    private static final String COLUMN_SIN_LATITUDE = "sin_latitude";
    private static final String COLUMN_SIN_LONGITUDE = "sin_longitude";

    public static final String COLUMN_ACCESSIBLE_MALE = "accessible_male";
    public static final String COLUMN_ACCESSIBLE_FEMALE = "accessible_female";
    public static final String COLUMN_ACCESSIBLE_UNISEX = "accessible_unisex";
    private static final String COLUMN_ACCESSIBLE_NOTE = "accessible_note";
    private static final String COLUMN_MLAK = "mlak";
    private static final String COLUMN_ACCESSIBLE_PARKING = "accessible_parking";
    private static final String COLUMN_ACCESSIBLE_PARKING_NOTE = "accessible_parking_note";

    private static final String COLUMN_BABY_CHANGE = "baby_change";
    private static final String COLUMN_SHOWERS = "showers";
    private static final String COLUMN_DRINKING_WATER = "drinking_water";
    private static final String COLUMN_SHARPS_DISPOSAL = "sharps_disposal";
    private static final String COLUMN_SANITARY_DISPOSAL = "sanitary_disposal";

    private static final String COLUMN_TOILET_ID = "toilet_id";

    private static final String ENABLE_FOREIGN_KEY = "PRAGMA foreign_keys = ON";

    /**
     * Column order matters: addToilets binds positional parameters 1 to 26 in exactly this order.
     * Because id is INTEGER PRIMARY KEY, it aliases the rowid, so inserting NULL there makes
     * SQLite assign the next row id.
     */
    private static final String CREATE_TABLE_TOILETS =
        "Create TABLE " + TABLE_TOILETS + " " +
        "(" +
        COLUMN_ID + " INTEGER PRIMARY KEY, " +
        COLUMN_NAME + " TEXT NOT NULL, " +
        COLUMN_ADDRESS + " TEXT NOT NULL, " +
        COLUMN_TOWN + " TEXT NOT NULL, " +
        COLUMN_STATE + " TEXT NOT NULL, " +
        COLUMN_POSTCODE + " TEXT NOT NULL, " +

        COLUMN_MALE + " INTEGER NOT NULL, " +
        COLUMN_FEMALE + " INTEGER NOT NULL, " +
        COLUMN_UNISEX + " INTEGER NOT NULL, " +

        COLUMN_FACILITY_TYPE + " TEXT NOT NULL, " +
        COLUMN_TOILET_TYPE + " TEXT NOT NULL, " +
        COLUMN_ACCESS_LIMITED + " INTEGER NOT NULL, " +
        COLUMN_PAYMENT_REQUIRED + " INTEGER NOT NULL, " +
        COLUMN_KEY_REQUIRED + " INTEGER NOT NULL, " +
        COLUMN_ACCESS_NOTE + " TEXT NOT NULL, " +
        COLUMN_PARKING + " INTEGER NOT NULL, " +
        COLUMN_PARKING_NOTE + " TEXT NOT NULL, " +

        COLUMN_IS_OPEN + " TEXT NOT NULL, " +
        COLUMN_OPENING_HOURS_SCHEDULE + " TEXT NOT NULL, " +
        COLUMN_OPENING_HOURS_NOTE + " TEXT NOT NULL, " +

        COLUMN_LATITUDE + " REAL NOT NULL, " +
        COLUMN_LONGITUDE + " REAL NOT NULL, " +

        COLUMN_COS_LATITUDE + " REAL NOT NULL, " +
        COLUMN_COS_LONGITUDE + " REAL NOT NULL, " +
        COLUMN_SIN_LATITUDE + " REAL NOT NULL, " +
        COLUMN_SIN_LONGITUDE + " REAL NOT NULL" +
        ");";

    /**
     * Column order matches bind indexes 1 to 8 in addAccessibilityDetails; toilet_id must name an
     * existing Toilets.id once foreign keys are on.
     */
    private static final String CREATE_TABLE_ACCESSIBILITY_DETAILS =
        "Create TABLE " + TABLE_ACCESSIBILITY_DETAILS + " " +
        "(" +
        COLUMN_TOILET_ID + " INTEGER NOT NULL, " +

        COLUMN_ACCESSIBLE_MALE + " INTEGER NOT NULL, " +
        COLUMN_ACCESSIBLE_FEMALE + " INTEGER NOT NULL, " +
        COLUMN_ACCESSIBLE_UNISEX + " INTEGER NOT NULL, " +
        COLUMN_ACCESSIBLE_NOTE + " TEXT NOT NULL, " +
        COLUMN_MLAK + " INTEGER NOT NULL, " +
        COLUMN_ACCESSIBLE_PARKING + " INTEGER NOT NULL, " +
        COLUMN_ACCESSIBLE_PARKING_NOTE + " TEXT NOT NULL, " +

        "FOREIGN KEY " + "(" + COLUMN_TOILET_ID + ") " + "REFERENCES " + TABLE_TOILETS + " (" + COLUMN_ID +")" +
        ");";

    /**
     * Column order matches bind indexes 1 to 6 in addFeatures.
     */
    private static final String CREATE_TABLE_FEATURES =
        "Create TABLE " + TABLE_FEATURES + " " +
        "(" +
        COLUMN_TOILET_ID + " INTEGER NOT NULL, " +

        COLUMN_BABY_CHANGE + " INTEGER NOT NULL, " +
        COLUMN_SHOWERS + " INTEGER NOT NULL, " +
        COLUMN_DRINKING_WATER + " INTEGER NOT NULL, " +
        COLUMN_SHARPS_DISPOSAL + " INTEGER NOT NULL, " +
        COLUMN_SANITARY_DISPOSAL + " INTEGER NOT NULL, " +

        "FOREIGN KEY " + "(" + COLUMN_TOILET_ID + ") " + "REFERENCES " + TABLE_TOILETS + " (" + COLUMN_ID + ")" +
        ");";

    /**
     * Prefix only; the table name is appended at the call site.
     */
    private static final String DROP_TABLE = "DROP TABLE IF EXISTS ";
    private static final String INDEX_ACCESSIBLE_DETAILS = "accessible_details_index";
    private static final String INDEX_FEATURES = "features_index";

    private static final String CREATE_INDEX = "CREATE INDEX ";

    private static final String DATABASE_NAME = "toilets_australia.db";
    /**
     * Raising this makes the helper call onUpgrade on the next open, which discards every stored
     * row.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Divides a distance in km to get the central angle in radians, e.g. 2 km gives 2 / 6371 ≈
     * 0.000314 rad.
     */
    private static final double EARTH_RADIUS_KM = 6371.0;

    /**
     * Stays null until openDatabase runs; every method below that touches the database
     * dereferences it.
     */
    private SQLiteDatabase sqLiteDatabase;
    /**
     * Used only to turn a computed distance into display units in getToilets.
     */
    private Context context;

    /**
     * Nothing is opened here; SQLiteOpenHelper creates or opens the file on the first
     * getWritableDatabase call, inside openDatabase.
     */
    public SqliteUtils(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    

    /**
     * Runs only when the database file does not yet exist. Toilets is created first because the
     * other two tables reference it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_TOILETS);
        db.execSQL(CREATE_TABLE_ACCESSIBILITY_DETAILS);
        db.execSQL(CREATE_TABLE_FEATURES);

        // Composite index over the three accessibility flags, usable by queries that filter
        // Accessibility_Details on those columns.
        db.execSQL(CREATE_INDEX + INDEX_ACCESSIBLE_DETAILS + " ON " + TABLE_ACCESSIBILITY_DETAILS
            + " (" + COLUMN_ACCESSIBLE_MALE
            + ", " + COLUMN_ACCESSIBLE_FEMALE
            + ", " + COLUMN_ACCESSIBLE_UNISEX
            + ")"
        );

        // Supports the join on Features.toilet_id in getToilets.
        db.execSQL(CREATE_INDEX + INDEX_FEATURES + " ON " + TABLE_FEATURES
            + " (" + COLUMN_TOILET_ID
            + ")"
        );

        System.out.println("onCreate db");
    }

    /**
     * Ignores both version numbers and rebuilds from scratch. Dependent tables are dropped before
     * Toilets, mirroring their foreign keys to it.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(DROP_TABLE + TABLE_FEATURES);
        db.execSQL(DROP_TABLE + TABLE_ACCESSIBILITY_DETAILS);
        db.execSQL(DROP_TABLE + TABLE_TOILETS);
        System.out.println("onUpgrade db");
        onCreate(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

        // Enforcement is switched on only for writable connections; a read-only open leaves it
        // off.
        if (! db.isReadOnly())
        {
            db.execSQL(ENABLE_FOREIGN_KEY);
        }
    }

    /**
     * Safe to call repeatedly: an already open handle is kept. After closeDatabase, isOpen is
     * false, so the next call opens a fresh handle.
     */
    public void openDatabase() {
        if(sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
            return;
        }

        Log.v("Sqlite openDatabase", "Sucessfully");
        sqLiteDatabase = getWritableDatabase();
    }

    /**
     * The whole batch is one transaction. If any insert throws, setTransactionSuccessful is
     * skipped and endTransaction rolls everything back, so none of the batch is stored. An empty
     * list commits an empty transaction.
     */
    public void addToilets(List<Entry> toiletEntries) {
        sqLiteDatabase.beginTransaction();

        // Builds one placeholder per Toilets column, 26 in all; ", " follows every placeholder
        // except the last (i = 25).
        String stmt = "INSERT INTO " + TABLE_TOILETS + " VALUES (";
        for(int i = 0; i < 26; i++) {
            stmt += "?";
            if(i < 25) {
                stmt += ", ";
            }
        }
        stmt += ")";
        // Compiled once and rebound for each entry rather than recompiled per row.
        SQLiteStatement insertStmt = sqLiteDatabase.compileStatement(stmt);

        try {
            for(Entry toiletEntry : toiletEntries) {
                // Parameter 1 (id) is never bound, so it stays NULL and SQLite assigns the row id.
                insertStmt.bindString(2, toiletEntry.name);
                insertStmt.bindString(3, toiletEntry.address);
                insertStmt.bindString(4, toiletEntry.town);
                insertStmt.bindString(5, toiletEntry.state);
                insertStmt.bindString(6, toiletEntry.postcode);

                insertStmt.bindLong(7, convertBooleanToInt(toiletEntry.male));
                insertStmt.bindLong(8, convertBooleanToInt(toiletEntry.female));
                insertStmt.bindLong(9, convertBooleanToInt(toiletEntry.unisex));

                insertStmt.bindString(10, toiletEntry.facilityType);
                insertStmt.bindString(11, toiletEntry.toiletType);
                insertStmt.bindLong(12, convertBooleanToInt(toiletEntry.accessLimited));
                insertStmt.bindLong(13, convertBooleanToInt(toiletEntry.paymentRequired));
                insertStmt.bindLong(14, convertBooleanToInt(toiletEntry.keyRequired));
                insertStmt.bindString(15, toiletEntry.accessNote);
                insertStmt.bindLong(16, convertBooleanToInt(toiletEntry.parking));
                insertStmt.bindString(17, toiletEntry.parkingNote);

                insertStmt.bindString(18, toiletEntry.isOpen);
                insertStmt.bindString(19, toiletEntry.openingHoursSchedule);
                insertStmt.bindString(20, toiletEntry.openingHoursNote);

                insertStmt.bindDouble(21, toiletEntry.latitude);
                insertStmt.bindDouble(22, toiletEntry.longitude);

                // Degrees are converted to radians once per entry, e.g. latitude -30 gives -0.5236
                // rad, whose cosine is 0.8660 and sine is -0.5.
                double latitudeRad = degToRad(toiletEntry.latitude);
                double longitudeRad = degToRad(toiletEntry.longitude);
                insertStmt.bindDouble(23, Math.cos(latitudeRad));
                insertStmt.bindDouble(24, Math.cos(longitudeRad));
                insertStmt.bindDouble(25, Math.sin(latitudeRad));
                insertStmt.bindDouble(26, Math.sin(longitudeRad));

                // executeInsert returns the row id assigned above, which is this toilet's id.
                long toiletId = insertStmt.executeInsert();
                insertStmt.clearBindings();

                // The child rows reuse that id as toilet_id, so they satisfy the foreign key. They
                // join the same open transaction and roll back with it.
                addAccessibilityDetails(toiletId, toiletEntry);
                addFeatures(toiletId, toiletEntry);
            }

            sqLiteDatabase.setTransactionSuccessful();
        } finally {
            // Commits only if setTransactionSuccessful was reached; otherwise the batch is rolled
            // back. The compiled statement is released either way.
            sqLiteDatabase.endTransaction();
            insertStmt.close();
        }
    }

    /**
     * Compiles a new statement on each call and runs inside the transaction opened by addToilets.
     * The 8 placeholders follow the column order of CREATE_TABLE_ACCESSIBILITY_DETAILS.
     */
    private void addAccessibilityDetails(long toiletId, Entry toiletEntry) {
        String stmt = "INSERT INTO " + TABLE_ACCESSIBILITY_DETAILS + " VALUES (";
        for(int i = 0; i < 8; i++) {
            stmt += "?";
            if(i < 7) {
                stmt += ", ";
            }
        }
        stmt += " )";
        SQLiteStatement insertStmt = sqLiteDatabase.compileStatement(stmt);

        insertStmt.bindLong(1, toiletId);

        insertStmt.bindLong(2, convertBooleanToInt(toiletEntry.accessibleMale));
        insertStmt.bindLong(3, convertBooleanToInt(toiletEntry.accessibleFemale));
        insertStmt.bindLong(4, convertBooleanToInt(toiletEntry.accessibleUnisex));
        insertStmt.bindString(5, toiletEntry.accessibleNote);
        insertStmt.bindLong(6, convertBooleanToInt(toiletEntry.mlak));
        insertStmt.bindLong(7, convertBooleanToInt(toiletEntry.accessibleParking));
        insertStmt.bindString(8, toiletEntry.accessibleParkingNote);

        insertStmt.executeInsert();
        insertStmt.clearBindings();

        insertStmt.close();
    }

    /**
     * Same pattern as addAccessibilityDetails, with 6 placeholders in the column order of
     * CREATE_TABLE_FEATURES.
     */
    private void addFeatures(long toiletId, Entry toiletEntry) {
        String stmt = "INSERT INTO " + TABLE_FEATURES + " VALUES (";
        for(int i = 0; i < 6; i++) {
            stmt += "?";
            if(i < 5) {
                stmt += ", ";
            }
        }
        stmt += ")";
        SQLiteStatement insertStmt = sqLiteDatabase.compileStatement(stmt);

        insertStmt.bindLong(1, toiletId);

        insertStmt.bindLong(2, convertBooleanToInt(toiletEntry.babyChange));
        insertStmt.bindLong(3, convertBooleanToInt(toiletEntry.showers));
        insertStmt.bindLong(4, convertBooleanToInt(toiletEntry.drinkingWater));
        insertStmt.bindLong(5, convertBooleanToInt(toiletEntry.sharpsDisposal));
        insertStmt.bindLong(6, convertBooleanToInt(toiletEntry.sanitaryDisposal));

        insertStmt.executeInsert();
        insertStmt.clearBindings();

        insertStmt.close();
    }

    public int getToiletsCount() {
        String query = "SELECT count(*) FROM " + TABLE_TOILETS;
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);
        int count = 0;
        // If the cursor has no row, the count stays 0.
        if(cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }

        cursor.close();
        return count;
    }

    /**
     * Returns null both when no toilet matches and when the task is cancelled mid-read; otherwise
     * it returns a non-empty list, so callers must handle null. Both inner joins exclude any
     * toilet lacking an Accessibility_Details or Features row.
     */
    public List<Toilet> getToilets(double latitude, double longitude, double distance_km, String constraints, SearchToiletsTask searchToiletsTask) {
        // The selected columns are Toilets.*, the computed distance_acos, then all columns of the
        // two joined tables.
        String query = "SELECT " + TABLE_TOILETS + ".*, " + buildDistanceQuery(latitude, longitude, distance_km)
            + ", " + TABLE_ACCESSIBILITY_DETAILS + ".*, " + TABLE_FEATURES + ".*"
            + " FROM " + TABLE_TOILETS

            + " INNER JOIN (SELECT * FROM " + TABLE_ACCESSIBILITY_DETAILS + constraints + "AS " + TABLE_ACCESSIBILITY_DETAILS
            + " ON " + TABLE_TOILETS + "." + COLUMN_ID
                + " = " + TABLE_ACCESSIBILITY_DETAILS + "." + COLUMN_TOILET_ID

            + " INNER JOIN (SELECT * FROM " + TABLE_FEATURES + ") AS " + TABLE_FEATURES
            + " ON " + TABLE_TOILETS + "." + COLUMN_ID
                + " = " + TABLE_FEATURES + "." + COLUMN_TOILET_ID

            + " WHERE distance_acos >= " + Math.cos((distance_km / EARTH_RADIUS_KM));

        Cursor cursor = sqLiteDatabase.rawQuery(query, null);

        List<Toilet> toilets = null;

        if(cursor.moveToFirst()) {
            toilets = new ArrayList<Toilet>();

            do {
                // Cancellation is checked before each row. On cancel, the cursor is closed and the
                // partial list is discarded.
                if(searchToiletsTask.isCancelled()) {
                    cursor.close();
                    return null;
                }

                Toilet toilet = new Toilet();
                // Columns are looked up by name. Toilets columns use the throwing lookup, so a
                // missing name fails loudly.
                toilet.id = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ID));

                toilet.name = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME));
                toilet.address = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ADDRESS));
                toilet.town = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TOWN));
                toilet.state = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_STATE));
                toilet.postcode = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_POSTCODE));

                toilet.male = convertIntToBoolean(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_MALE)));
                toilet.female = convertIntToBoolean(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_FEMALE)));
                toilet.unisex = convertIntToBoolean(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_UNISEX)));

                toilet.facilityType = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_FACILITY_TYPE));
                toilet.toiletType = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TOILET_TYPE));
                toilet.accessLimited = convertIntToBoolean(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ACCESS_LIMITED)));
                toilet.paymentRequired = convertIntToBoolean(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_PAYMENT_REQUIRED)));
                toilet.keyRequired = convertIntToBoolean(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_KEY_REQUIRED)));
                toilet.accessNote = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ACCESS_NOTE));
                toilet.parking = convertIntToBoolean(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_PARKING)));
                toilet.parkingNote = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_PARKING_NOTE));
                toilet.isOpen = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_IS_OPEN));
                toilet.openingHoursSchedule = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_OPENING_HOURS_SCHEDULE));
                toilet.openingHoursNote = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_OPENING_HOURS_NOTE));

                toilet.latitude = cursor.getDouble(cursor.getColumnIndexOrThrow(COLUMN_LATITUDE));
                toilet.longitude = cursor.getDouble(cursor.getColumnIndexOrThrow(COLUMN_LONGITUDE));

                // Child-table columns use getColumnIndex, which returns -1 instead of throwing
                // when a name is absent.
                toilet.accessibleMale = convertIntToBoolean(cursor.getInt(cursor.getColumnIndex(COLUMN_ACCESSIBLE_MALE)));
                toilet.accessibleFemale = convertIntToBoolean(cursor.getInt(cursor.getColumnIndex(COLUMN_ACCESSIBLE_FEMALE)));
                toilet.accessibleUnisex = convertIntToBoolean(cursor.getInt(cursor.getColumnIndex(COLUMN_ACCESSIBLE_UNISEX)));
                toilet.accessibleNote = cursor.getString(cursor.getColumnIndex(COLUMN_ACCESSIBLE_NOTE));
                toilet.mlak = convertIntToBoolean(cursor.getInt(cursor.getColumnIndex(COLUMN_MLAK)));
                toilet.accessibleParking = convertIntToBoolean(cursor.getInt(cursor.getColumnIndex(COLUMN_ACCESSIBLE_PARKING)));
                toilet.accessibleParkingNote = cursor.getString(cursor.getColumnIndex(COLUMN_ACCESSIBLE_PARKING_NOTE));

                toilet.babyChange = convertIntToBoolean(cursor.getInt(cursor.getColumnIndex(COLUMN_BABY_CHANGE)));
                toilet.showers = convertIntToBoolean(cursor.getInt(cursor.getColumnIndex(COLUMN_SHOWERS)));
                toilet.drinkingWater = convertIntToBoolean(cursor.getInt(cursor.getColumnIndex(COLUMN_DRINKING_WATER)));
                toilet.sharpsDisposal = convertIntToBoolean(cursor.getInt(cursor.getColumnIndex(COLUMN_SHARPS_DISPOSAL)));
                toilet.sanitaryDisposal = convertIntToBoolean(cursor.getInt(cursor.getColumnIndex(COLUMN_SANITARY_DISPOSAL)));

                // The displayed distance is recomputed from the coordinates; distance_acos only
                // filters rows and is never read back.
                toilet.distance = getDistanceInSuitableUnit(context, latitude, longitude, toilet.latitude, toilet.longitude);

                toilets.add(toilet);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return toilets;
    }

    /**
     * Expands the spherical law of cosines, cos c = sinφ1·sinφ2 + cosφ1·cosφ2·cos(λ1−λ2), with
     * cos(λ1−λ2) = cosλ1·cosλ2 + sinλ1·sinλ2. The search point's terms are inlined as number
     * literals, and each row supplies its stored sin/cos columns. For the same point the result is
     * cos²φ·(cos²λ + sin²λ) + sin²φ = 1.
     */
    private String buildDistanceQuery(double latitude, double longitude, double distance_km) {
        double cosPredictedLatitude = Math.cos(degToRad(latitude));
        double cosPredictedLongitude = Math.cos(degToRad(longitude));
        double sinPredictedLatitude = Math.sin(degToRad(latitude));

        return "(" + cosPredictedLatitude
            + " * " + COLUMN_COS_LATITUDE
            + " * "
            + "( "+ cosPredictedLongitude
            + " * " + COLUMN_COS_LONGITUDE
            + " + "
            + Math.sin(degToRad(longitude)) + " * " + COLUMN_SIN_LONGITUDE
            + " )"
            + " + "
            + sinPredictedLatitude + " * " + COLUMN_SIN_LATITUDE
            + " )"
            + " AS distance_acos";
    }

    /**
     * Child rows are deleted before Toilets because, with foreign keys on, removing a
     * still-referenced Toilets row would fail. The single transaction makes the clear all or
     * nothing.
     */
    public void clearDatabase() {
        sqLiteDatabase.beginTransaction();
        try {
            sqLiteDatabase.delete(TABLE_FEATURES, null, null);
            sqLiteDatabase.delete(TABLE_ACCESSIBILITY_DETAILS, null, null);
            sqLiteDatabase.delete(TABLE_TOILETS, null, null);
            sqLiteDatabase.setTransactionSuccessful();
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * After this, openDatabase must run again before any other database call.
     */
    public void closeDatabase() {
        Log.v("Sqlite closeDatabase", "Sucessfully");
        sqLiteDatabase.close();
    }
}
