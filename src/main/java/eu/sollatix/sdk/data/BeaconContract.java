/*
 * Maps beacons to and from rows of a cache table with uuid, major and minor columns plus the
 * beacon's id string. fromCursor rebuilds the beacon from uuid, major and minor alone, so the
 * beaconId column is written but never read back here.
 */
package eu.sollatix.sdk.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.tjeannin.provigen.ProviGenBaseContract;
import com.tjeannin.provigen.annotation.Column;
import com.tjeannin.provigen.annotation.ContentUri;

import eu.sollatix.sdk.beacon.IBeacon;

public class BeaconContract implements ProviGenBaseContract{

    @Column(Column.Type.TEXT)
    public static final String BEACON_ID = "beaconId";

    @Column(Column.Type.TEXT)
    public static final String UUID = "uuid";

    @Column(Column.Type.INTEGER)
    public static final String MAJOR = "major";

    @Column(Column.Type.INTEGER)
    public static final String MINOR = "minor";

    @ContentUri
    public static Uri CONTENT_URI = Uri.parse(LimeProvider.CONTENT_URI+"/beaconsCache");

    public static IBeacon fromCursor(Cursor cursor){
        return new IBeacon(cursor.getString(cursor.getColumnIndex(UUID)),
                           cursor.getInt(cursor.getColumnIndex(MAJOR)),
                           cursor.getInt(cursor.getColumnIndex(MINOR))
        );
    }

    public static ContentValues toContentValues(IBeacon beacon){
        ContentValues cv = new ContentValues();
        cv.put(BEACON_ID, beacon.getId());
        cv.put(UUID, beacon.getProximityUuid());
        cv.put(MAJOR, beacon.getMajor());
        cv.put(MINOR, beacon.getMinor());
        return cv;
    }
}
