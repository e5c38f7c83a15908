/*
 * Wraps an SQLite database, reached through DataBaseHelper, with reads and writes for areas, area
 * marks, findings and tracks. Callers must call open before any query or write, because those
 * methods all use the mDb handle that open sets, and then call close afterwards. New area and
 * finding ids are chosen as MAX(_id)+1 before the insert, while tracks take the row id that SQLite
 * assigns. SQL errors in writes are caught and reported as false or -1 instead of being thrown,
 * and each delete runs inside its own transaction.
 */
package com.gartalin.app.trackandeventgps.global;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.gartalin.app.trackandeventgps.models.AreaClass;
import com.gartalin.app.trackandeventgps.models.AreaMarkClass;
import com.gartalin.app.trackandeventgps.models.FindingClass;
import com.gartalin.app.trackandeventgps.models.TrackingClass;

import java.io.IOException;
import java.util.ArrayList;

import timber.log.Timber;

public class PADatabaseAdapter {

    protected static final String TAG = "DataAdapter";

    private DataBaseHelper mDbHelper;
    private SQLiteDatabase mDb;
    private int kFirstIDValue = 1;

    public PADatabaseAdapter(Context context) {
        this.mDbHelper = new DataBaseHelper(context);

    }

    /**
     * An IOException from the helper is logged and turned into an Error, which handlers that catch
     * Exception do not catch.
     */
    public PADatabaseAdapter createDatabase() throws SQLException {
        try {
            mDbHelper.createDataBase();
        } catch (IOException mIOException) {
            Log.e(TAG, mIOException.toString() + "  UnableToCreateDatabase");
            throw new Error("UnableToCreateDatabase");
        }
        return this;
    }

    public PADatabaseAdapter open() throws SQLException {
        try {
            // The helper's open and close run first, and then mDb is taken from
            // getReadableDatabase; every insert, update and delete below goes through this same
            // handle. Any SQLException is logged and rethrown.
            mDbHelper.openDataBase();
            mDbHelper.close();
            mDb = mDbHelper.getReadableDatabase();
        } catch (SQLException mSQLException) {
            Log.e(TAG, "open >>" + mSQLException.toString());
            throw mSQLException;
        }
        return this;
    }

    public void close() {
        mDbHelper.close();
    }

    private int getNextAreaId() {
        int nextId = kFirstIDValue;

        //retrieve max id from the row
        String queryString = "SELECT MAX(_id) FROM TTArea"; //SQL query

        // On an empty table MAX(_id) is NULL, which getInt reads as 0, so the first id is 1. With
        // a maximum of 7 the next id is 8.
        Cursor cursor = mDb.rawQuery(queryString, null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        int currentMax = cursor.getInt(0);

        nextId = currentMax + 1;

        cursor.close();
        return nextId;
    }

    /**
     * Builds one AreaClass per TTArea row in cursor order; an empty table gives an empty list.
     */
    public ArrayList<AreaClass> getAllAreas() {
        String queryString = "SELECT * FROM TTArea";

        Cursor resultSet = mDb.rawQuery(queryString, null);

        ArrayList<AreaClass> areaArray = new ArrayList<AreaClass>();

        while (resultSet.moveToNext()) {
            AreaClass area = new AreaClass(resultSet.getInt(resultSet.getColumnIndex("_id")),
                    resultSet.getString(resultSet.getColumnIndex("name")),
                    resultSet.getString(resultSet.getColumnIndex("longitude")),
                    resultSet.getString(resultSet.getColumnIndex("latitude")),
                    resultSet.getString(resultSet.getColumnIndex("zoomLevel")),
                    resultSet.getString(resultSet.getColumnIndex("creationDate")));

            areaArray.add(area);
        }
        resultSet.close();

        return areaArray;
    }

    /**
     * The area row and its marks are removed in one transaction, and any exception, or a failed
     * marks delete, rolls both back and returns false. Findings and tracks of the area are not
     * touched.
     */
    public boolean deleteArea(AreaClass area) {
        //delete an area
        String deleteQuery = "DELETE FROM TTArea WHERE _id = ?";

        boolean success = true;

        mDb.beginTransaction();
        try {
            // deleteAreaMarks starts a nested transaction on this same connection. If that inner
            // transaction ends without being marked successful, Android rolls back the whole outer
            // transaction, even after setTransactionSuccessful here.
            mDb.execSQL(deleteQuery, new String[]{String.valueOf(area.getId())});
            success = deleteAreaMarks(area.id);
            mDb.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("DB Error ", e.toString());
            success = false;
        } finally {
            mDb.endTransaction();
        }

        return success;
    }

    /**
     * Returns a default AreaClass when no row matches. If several rows match, the last one read
     * wins.
     */
    public AreaClass getArea(int id) {
        String queryString = "SELECT * FROM TTArea WHERE _id = ?";
        Cursor resultSet = mDb.rawQuery(queryString, new String[]{"" + id});

        AreaClass area = new AreaClass();

        while (resultSet.moveToNext()) {

            area = new AreaClass(resultSet.getInt(resultSet.getColumnIndex("_id")),
                    resultSet.getString(resultSet.getColumnIndex("name")),
                    resultSet.getString(resultSet.getColumnIndex("longitude")),
                    resultSet.getString(resultSet.getColumnIndex("latitude")),
                    resultSet.getString(resultSet.getColumnIndex("zoomLevel")),
                    resultSet.getString(resultSet.getColumnIndex("creationDate")));
        }
        resultSet.close();

        return area;
    }

    /**
     * Sets area.id from getNextAreaId, inserts the area, then stamps that id into every mark and
     * inserts the marks, so the caller's objects change in place. A null mark list inserts only
     * the area and returns true. A failed area insert returns false with nothing written.
     */
    public boolean addArea(AreaClass area, ArrayList<AreaMarkClass> areaArray) {
        boolean result = false;

        area.id = this.getNextAreaId();

        ContentValues initialValues = new ContentValues();
        initialValues.put("_id", area.id);
        initialValues.put("name", area.name);
        initialValues.put("longitude", area.longitude);
        initialValues.put("latitude", area.latitude);
        initialValues.put("zoomLevel", area.zoomLevel);
        initialValues.put("creationDate", area.creationDate);

        try {
            mDb.insertOrThrow("TTArea", null, initialValues);

            if (areaArray != null) {
                for (int i = 0; i < areaArray.size(); i++) {
                    AreaMarkClass areaMark = areaArray.get(i);
                    areaMark.setAreaId(area.id);
                    areaArray.set(i, areaMark);
                }

                boolean marksAdded = addAreaMarks(areaArray);
                result = true;

                // A mark insert failed, so deleteArea removes the area row and any marks already
                // inserted for it before false is returned.
                if (!marksAdded) {
                    deleteArea(area);
                    result = false;
                }
            } else {
                result = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Inserts the marks one by one with no transaction, stopping at the first failure, and rows
     * inserted before that failure stay. An empty list returns true.
     */
    public boolean addAreaMarks(ArrayList<AreaMarkClass> areaArray) {
        boolean result = true;

        for (int i = 0; i < areaArray.size(); i++) {
            AreaMarkClass areaMark = areaArray.get(i);

            ContentValues initialValues = new ContentValues();
            initialValues.put("areaId", areaMark.getAreaId());
            initialValues.put("longitude", areaMark.getLongitude());
            initialValues.put("latitude", areaMark.getLatitude());

            try {
                mDb.insertOrThrow("TTAreaMarks", null, initialValues);
                result = true;
            } catch (SQLException e) {
                result = false;
                e.printStackTrace();
                break;
            }
        }
        return result;
    }

    /**
     * Returns the marks stored for one area, or an empty list if there are none.
     */
    public ArrayList<AreaMarkClass> getAllAreaMarks(Integer id) {
        String queryString = "SELECT * FROM TTAreaMarks WHERE areaId = ? ";
        Cursor resultSet = mDb.rawQuery(queryString, new String[]{id.toString()});

        ArrayList<AreaMarkClass> areaArray = new ArrayList<AreaMarkClass>();
        while (resultSet.moveToNext()) {
            AreaMarkClass areaMark = new AreaMarkClass(resultSet.getInt(resultSet.getColumnIndex("_id")),
                    resultSet.getInt(resultSet.getColumnIndex("areaId")),
                    resultSet.getString(resultSet.getColumnIndex("longitude")),
                    resultSet.getString(resultSet.getColumnIndex("latitude")));

            areaArray.add(areaMark);
        }
        resultSet.close();

        return areaArray;
    }

    /**
     * Returns false when the delete throws.
     */
    public boolean deleteAreaMarks(Integer id) {
        String deleteQuery = "DELETE FROM TTAreaMarks WHERE areaId = ?";

        boolean success = false;

        mDb.beginTransaction();
        try {
            // Deleting zero rows still counts as success.
            mDb.execSQL(deleteQuery, new String[]{String.valueOf(id)});

            //commit your changes
            mDb.setTransactionSuccessful();
            success = true;
        } catch (Exception e) {
            Log.e("DB Error ", e.toString());
            success = false;
        } finally {
            mDb.endTransaction();
        }
        return success;
    }

    private int getNextFindingId() {
        int nextId = kFirstIDValue;

        //retrieve max id from the row
        String queryString = "SELECT MAX(_id) FROM TTFindings"; //SQL query

        Cursor cursor = mDb.rawQuery(queryString, null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        // Same rule as for areas: an empty TTFindings gives id 1, and a maximum of 12 gives 13.
        int currentMax = cursor.getInt(0);

        nextId = currentMax + 1;

        cursor.close();
        return nextId;
    }

    //===========FINDINGS================
    public boolean addFinding(FindingClass finding) {
        boolean result;

        finding.id = getNextFindingId();

        ContentValues initialValues = finding.createContentValues();

        try {
            mDb.insertOrThrow("TTFindings", null, initialValues);

            result = true;
        } catch (SQLException e) {
            e.printStackTrace();
            result = false;
        }
        return result;

    }

    /**
     * Rows are matched by areaId and name, not by _id, so every finding in that area with that
     * name gets the same values. The count of updated rows is ignored, so zero matches still
     * returns true.
     */
    public boolean updateFinding(FindingClass finding) {
        boolean result = true;
        Timber.d("Updating Findig object with id %s (Area=%s)", finding.getId(), finding.getAreaId());

        try {
            ContentValues initialValues = finding.createContentValues();
            mDb.update("TTFindings", initialValues, "areaId = ? AND name = ?", new String[]{String.valueOf(finding.areaId), finding.name});
        } catch (SQLException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Matches by _id. As in updateFinding, only a thrown SQLException gives false, and a missing
     * id still gives true.
     */
    public boolean updateFindingInfo(FindingClass findingClass) {

        boolean result = true;

        try {
            ContentValues initialValues = findingClass.createContentValues();
            mDb.update("TTFindings", initialValues, "_id = ? ", new String[]{String.valueOf(findingClass.id)});
        } catch (SQLException e) {

            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Each FindingClass is built from the cursor while it sits on the current row. An area with no
     * findings gives an empty list.
     */
    public ArrayList<FindingClass> getAllFindingsOfAnArea(int id) {
        String queryString = "SELECT * FROM TTFindings WHERE areaId = ? ";
        Cursor resultSet = mDb.rawQuery(queryString, new String[]{"" + id});

        ArrayList<FindingClass> findingArray = new ArrayList<FindingClass>();

        while (resultSet.moveToNext()) {
            FindingClass finding = new FindingClass(resultSet);

            findingArray.add(finding);
        }
        resultSet.close();

        return findingArray;
    }

    /**
     * Returns all findings in cursor order; this is the list the ImageAdapter constructor loads.
     */
    public ArrayList<FindingClass> getAllFindings() {
        String queryString = "SELECT * FROM TTFindings";
        Cursor resultSet = mDb.rawQuery(queryString, null);

        ArrayList<FindingClass> findingArray = new ArrayList<FindingClass>();

        while (resultSet.moveToNext()) {

            FindingClass finding = new FindingClass(resultSet);

            findingArray.add(finding);
        }
        resultSet.close();

        return findingArray;
    }

    /**
     * Returns false when the delete throws.
     */
    public boolean deleteFindingOfAnArea(int id) {
        String deleteQuery = "DELETE FROM TTFindings WHERE areaId = ?";

        boolean success = false;

        mDb.beginTransaction();
        try {
            // Removes every finding of the area, and zero matches still count as success.
            mDb.execSQL(deleteQuery, new String[]{"" + id});

            //commit your changes
            mDb.setTransactionSuccessful();
            success = true;
        } catch (Exception e) {
            Log.e("DB Error ", e.toString());
            success = false;
        } finally {
            mDb.endTransaction();
        }
        return success;
    }

    /**
     * Returns false when the delete throws.
     */
    public boolean deleteFinding(Integer id) {
        String deleteQuery = "DELETE FROM TTFindings WHERE _id = ?";
        // success starts true and only the catch clears it, so deleting an id that does not exist
        // returns true.
        boolean success = true;

        mDb.beginTransaction();
        try {
            mDb.execSQL(deleteQuery, new String[]{String.valueOf(id)});
            mDb.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("DB Error ", e.toString());
            success = false;
        } finally {
            mDb.endTransaction();
        }
        return success;
    }

    /**
     * Returns a default FindingClass instead of null when the id is absent.
     */
    public FindingClass getFindingsWithFindingId(int id) {
        String queryString = "SELECT * FROM TTFindings WHERE _id = ? ";
        Cursor resultSet = mDb.rawQuery(queryString, new String[]{"" + id});

        FindingClass finding = new FindingClass();
        while (resultSet.moveToNext()) {
            finding = new FindingClass(resultSet);
        }
        resultSet.close();

        return finding;
    }

    /**
     * Returns the row id from insertOrThrow, or -1 when the insert throws. The tracking object's
     * own id is not set.
     */
    public long addTracking(TrackingClass tracking) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("longitude", tracking.longitude);
        initialValues.put("latitude", tracking.latitude);
        initialValues.put("areaId", tracking.areaId);
        // The visitNumber field is stored in column visitNo, which getAllTrackingOfAnArea reads
        // back into the same constructor slot.
        initialValues.put("visitNo", tracking.visitNumber);

        long result;

        try {
            result = mDb.insertOrThrow("TTTracks", null, initialValues);
        } catch (SQLException e) {
            e.printStackTrace();
            result = -1;
        }
        return result;
    }

    /**
     * Returns the tracks of one area in cursor order, or an empty list if there are none.
     */
    public ArrayList<TrackingClass> getAllTrackingOfAnArea(Integer id) {
        String queryString = "SELECT * FROM TTTracks WHERE areaId = ? ";
        Cursor resultSet = mDb.rawQuery(queryString, new String[]{id.toString()});

        ArrayList<TrackingClass> trackingArray = new ArrayList<TrackingClass>();
        while (resultSet.moveToNext()) {

            TrackingClass tracking = new TrackingClass(resultSet.getInt(resultSet.getColumnIndex("_id")),
                    resultSet.getInt(resultSet.getColumnIndex("areaId")),
                    resultSet.getString(resultSet.getColumnIndex("longitude")),
                    resultSet.getString(resultSet.getColumnIndex("latitude")),
                    resultSet.getInt(resultSet.getColumnIndex("visitNo")));

            trackingArray.add(tracking);
        }
        resultSet.close();

        return trackingArray;
    }
}
