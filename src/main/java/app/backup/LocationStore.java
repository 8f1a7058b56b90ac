/*
 * Keeps a local SQLite backup of a round's progress in one table that holds two kinds of rows.
 * Delivery rows carry a client id; saveDeliveries writes them and updateDelivery changes them.
 * Position rows have a null client id and are written by saveLocation. loadRecords and hasRecords
 * look only at delivery rows, loadLocations only at position rows, and deleteRound and clearAll
 * remove both kinds. The constructor opens the writable database once, and every method shares it
 * until close is called.
 */
package app.backup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

import model.Client;
import model.Round;
import model.StopFix;

public class LocationStore {
    /**
     * Opened in the constructor and used by every query; once closed, hasRecords returns false and
     * the two save methods write nothing.
     */
    private SQLiteDatabase database;
    private final BackupDbHelper helper;

    /**
     * Creates the backup table on first use; the version number passed to the superclass decides
     * when onUpgrade runs.
     */
    public class BackupDbHelper extends SQLiteOpenHelper {
        public BackupDbHelper(Context context) {
            super(context, "RncMobileBase", null, 3);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS RncMobileBackupData (row_id INTEGER PRIMARY KEY AUTOINCREMENT, round_id long, latitude double, longitude double, time long, client_id long, bal_geocoding_fixed INTEGER, info_geocoding_fixed TEXT, is_served INTEGER, not_served_reason INTEGER )");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops the table, so all stored rows are discarded before the
            // table is created again.
            db.execSQL("DROP TABLE IF EXISTS RncMobileBackupData");
            db.execSQL("CREATE TABLE IF NOT EXISTS RncMobileBackupData (row_id INTEGER PRIMARY KEY AUTOINCREMENT, round_id long, latitude double, longitude double, time long, client_id long, bal_geocoding_fixed INTEGER, info_geocoding_fixed TEXT, is_served INTEGER, not_served_reason INTEGER )");
        }
    }

    public LocationStore(Context context) {
        this.helper = new BackupDbHelper(context);
        this.database = this.helper.getWritableDatabase();
    }

    public List<ScanResult> loadRecords(long roundId) {
        // Delivery rows only; the column order in this SELECT fixes the cursor indices 0 to 7 used
        // below.
        Cursor cursor = this.database.rawQuery("SELECT client_id,is_served,not_served_reason,time,latitude,longitude,bal_geocoding_fixed,info_geocoding_fixed FROM RncMobileBackupData WHERE round_id = " + roundId + " AND client_id IS NOT NULL", null);
        List<ScanResult> records = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                StopFix stopFix;
                double latitude = cursor.getDouble(4);
                double longitude = cursor.getDouble(5);
                // A StopFix is rebuilt only when both geocoding columns hold values; otherwise the
                // record carries null, matching rows saved without a fix.
                if (cursor.isNull(6) || cursor.isNull(7)) {
                    stopFix = null;
                } else {
                    // The fix position reuses the row's own coordinates, which saveDeliveries took
                    // from the fix whenever one existed.
                    Location location = new Location("gps");
                    location.setLatitude(latitude);
                    location.setLongitude(longitude);
                    stopFix = new StopFix(true, cursor.getInt(6), location, cursor.getString(7));
                }
                // is_served counts as true only when it is 1; any other stored value gives false.
                records.add(new ScanResult(cursor.getLong(0), cursor.getInt(1) == 1, cursor.getInt(2), cursor.getLong(3), latitude, longitude, stopFix));
            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();
        return records;
    }

    public List<Location> loadLocations(long roundId) {
        // Position rows only; with no ORDER BY, the result keeps whatever order SQLite returns.
        Cursor cursor = this.database.rawQuery("SELECT latitude,longitude,time FROM RncMobileBackupData WHERE round_id = " + roundId + " AND client_id IS NULL", null);
        List<Location> locations = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Location location = new Location("gps");
                location.setLatitude(cursor.getDouble(0));
                location.setLongitude(cursor.getDouble(1));
                location.setTime(cursor.getLong(2));
                locations.add(location);
            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();
        return locations;
    }

    /**
     * Returns false when the database is closed or the round has no delivery rows; position rows
     * alone do not count.
     */
    public boolean hasRecords(long roundId) {
        if (this.database.isOpen()) {
            Cursor cursor = this.database.rawQuery("SELECT * FROM RncMobileBackupData WHERE round_id = " + roundId + " AND client_id IS NOT NULL", null);
            if (cursor != null) {
                boolean found = cursor.getCount() > 0;
                cursor.close();
                return found;
            }
        }
        return false;
    }

    public void saveDeliveries(long roundId, List<Client> list, Location location) {
        SQLiteDatabase db = this.database;
        if (db.isOpen()) {
            // Read once, so every row written by one call shares the same timestamp.
            long currentTimeMillis = System.currentTimeMillis();
            for (Client client : list) {
                // Clients whose delivery status is null write no row.
                if (client.getDeliveryStatus() != null) {
                    double latitude;
                    double longitude;
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("round_id", Long.valueOf(roundId));
                    // prefer the client's fixed geocoding position over the current one
                    if (client.getGeocodingFix() != null) {
                        latitude = client.getGeocodingFix().getLocation().getLatitude();
                    } else {
                        // The passed location is read only for clients without a fix; if every
                        // client with a status has a fix, it is never touched.
                        latitude = location.getLatitude();
                    }
                    contentValues.put("latitude", Double.valueOf(latitude));
                    if (client.getGeocodingFix() != null) {
                        longitude = client.getGeocodingFix().getLocation().getLongitude();
                    } else {
                        longitude = location.getLongitude();
                    }
                    contentValues.put("longitude", Double.valueOf(longitude));
                    contentValues.put("time", Long.valueOf(currentTimeMillis));
                    contentValues.put("client_id", Long.valueOf(client.getId()));
                    contentValues.put("is_served", Integer.valueOf(client.getDeliveryStatus().isDelivered() ? 1 : 0));
                    contentValues.put("not_served_reason", Integer.valueOf(client.getDeliveryStatus().getNotServedReason()));
                    if (client.getGeocodingFix() != null) {
                        contentValues.put("bal_geocoding_fixed", Integer.valueOf(client.getGeocodingFix().getBalPosition()));
                        contentValues.put("info_geocoding_fixed", client.getGeocodingFix().getInfo());
                    } else {
                        contentValues.putNull("bal_geocoding_fixed");
                        contentValues.putNull("info_geocoding_fixed");
                    }
                    // Each client gets its own insert; calling this twice for the same client adds
                    // a second row rather than replacing the first.
                    db.insert("RncMobileBackupData", null, contentValues);
                }
            }
        }
    }

    public void saveLocation(long roundId, double latitude, double longitude) {
        if (this.database.isOpen()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("round_id", Long.valueOf(roundId));
            contentValues.put("latitude", Double.valueOf(latitude));
            contentValues.put("longitude", Double.valueOf(longitude));
            contentValues.put("time", Long.valueOf(System.currentTimeMillis()));
            // A null client_id marks the row as a bare position, which keeps it out of loadRecords
            // and hasRecords and puts it in loadLocations.
            contentValues.putNull("client_id");
            contentValues.putNull("is_served");
            contentValues.putNull("not_served_reason");
            contentValues.putNull("bal_geocoding_fixed");
            contentValues.putNull("info_geocoding_fixed");
            this.database.insert("RncMobileBackupData", null, contentValues);
        }
    }

    /**
     * Rewrites the status and geocoding columns of this client's row in the round and leaves
     * position and time as saved. The client's delivery status must be non-null, or the call
     * throws NullPointerException; if no row matches, nothing changes.
     */
    public void updateDelivery(Round round, Client client) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_served", Integer.valueOf(client.getDeliveryStatus().isDelivered() ? 1 : 0));
        contentValues.put("not_served_reason", Integer.valueOf(client.getDeliveryStatus().getNotServedReason()));
        if (client.getGeocodingFix() != null) {
            contentValues.put("bal_geocoding_fixed", Integer.valueOf(client.getGeocodingFix().getBalPosition()));
            contentValues.put("info_geocoding_fixed", client.getGeocodingFix().getInfo());
        } else {
            contentValues.putNull("bal_geocoding_fixed");
            contentValues.putNull("info_geocoding_fixed");
        }
        this.database.update("RncMobileBackupData", contentValues, "round_id = " + round.getId() + " AND client_id=" + client.getId(), null);
    }

    /**
     * Closes the helper and its database; after that, the save methods write nothing and
     * hasRecords returns false.
     */
    public void close() {
        this.helper.close();
    }

    public void clearAll() {
        // Removes the rows of every round, both delivery and position rows.
        this.database.delete("RncMobileBackupData", null, null);
    }

    public void deleteRound(long roundId) {
        this.database.delete("RncMobileBackupData", "round_id = " + roundId, null);
    }
}
