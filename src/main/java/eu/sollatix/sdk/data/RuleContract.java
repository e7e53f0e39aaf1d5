/*
 * Flattens a LimeRule, with its notification, optional content and beacon info, into one row of
 * the rules table and back. toContentValues writes the rule id as the row _ID, so fromCursor can
 * restore it. Content columns are written only when the rule has content, and fromCursor builds a
 * Content only when content_type is not null. The beaconId column holds the id derived by
 * BeaconInfo.getId and is not read back.
 */
package eu.sollatix.sdk.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.tjeannin.provigen.ProviGenBaseContract;
import com.tjeannin.provigen.annotation.Column;
import com.tjeannin.provigen.annotation.ContentUri;

public class RuleContract implements ProviGenBaseContract {

    @Column(Column.Type.TEXT)
    public static final String TITLE = "title";

    /**
     * Shares its column name with LimeRule's fields, e.g. image_url and share_url, so the row
     * mirrors the model's field names.
     */
    @Column(Column.Type.TEXT)
    public static final String PEREX = "perex";

    @Column(Column.Type.TEXT)
    public static final String IMAGE = "image_url";

    @Column(Column.Type.TEXT)
    public static final String SHARE = "share_url";

    @Column(Column.Type.INTEGER)
    public static final String NOTIFICATION_TYPE = "notificationType";

    @Column(Column.Type.TEXT)
    public static final String NOTIFICATION = "notification";

    @Column(Column.Type.TEXT)
    public static final String CONTENT_TYPE = "content_type";

    @Column(Column.Type.TEXT)
    public static final String CONTENT_NAME = "content_name";

    @Column(Column.Type.TEXT)
    public static final String CONTENT_PAYLOAD = "content_payload";

    @Column(Column.Type.INTEGER)
    public static final String CONTENT_ID = "content_id";


    @Column(Column.Type.INTEGER)
    public static final String BEACON_SERVER_ID = "beaconServerId";

    @Column(Column.Type.TEXT)
    public static final String BEACON_ID = "beaconId";

    @Column(Column.Type.TEXT)
    public static final String UUID = "uuid";

    @Column(Column.Type.INTEGER)
    public static final String MAJOR = "major";

    @Column(Column.Type.INTEGER)
    public static final String MINOR = "minor";

    @ContentUri
    public static Uri CONTENT_URI = Uri.parse(LimeProvider.CONTENT_URI+"/rules");



    /**
     * Expects a cursor already moved to a row and projecting every column read below.
     */
    public static LimeRule fromCursor(Cursor cursor){
        LimeRule rule = new LimeRule();
        rule.setId(     cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)));
        rule.setTitle(  cursor.getString(cursor.getColumnIndex(TITLE)));
        rule.setPerex(  cursor.getString(cursor.getColumnIndex(PEREX)));
        rule.setImageUrl(cursor.getString(cursor.getColumnIndex(IMAGE)));
        rule.setShareUrl(cursor.getString(cursor.getColumnIndex(SHARE)));

        LimeRule.Notification notification = new LimeRule.Notification();
        notification.setText(       cursor.getString(cursor.getColumnIndex(NOTIFICATION)));
        // For SQLite cursors a null notificationType reads as 0, which equals Notification.NONE.
        notification.setEventType(  cursor.getInt(cursor.getColumnIndex(NOTIFICATION_TYPE)));

        rule.setNotification(notification);

        // content_type decides whether the rule has content: when it is null the rule keeps a null
        // Content, matching rows written by toContentValues for a rule without content.
        if(!cursor.isNull(cursor.getColumnIndex(CONTENT_TYPE))){
            LimeRule.Content content = new LimeRule.Content();
            content.setType(    cursor.getString(cursor.getColumnIndex(CONTENT_TYPE)));
            content.setName(    cursor.getString(cursor.getColumnIndex(CONTENT_NAME)));
            content.setPayload( cursor.getString(cursor.getColumnIndex(CONTENT_PAYLOAD)));
            content.setId(      cursor.getLong(cursor.getColumnIndex(CONTENT_ID)));
            rule.setContent(content);
        }

        // Unlike content, notification and beacon info are always created, so a rule read here
        // never returns null from getNotification or getBeaconInfo.
        LimeRule.BeaconInfo beacon = new LimeRule.BeaconInfo();
        beacon.setUuid(     cursor.getString(cursor.getColumnIndex(UUID)));
        beacon.setMajor(    cursor.getInt(cursor.getColumnIndex(MAJOR)));
        beacon.setMinor(    cursor.getInt(cursor.getColumnIndex(MINOR)));
        beacon.setServerId(  cursor.getLong(cursor.getColumnIndex(BEACON_SERVER_ID)));
        rule.setBeacon(beacon);

        return rule;
    }


    /**
     * Requires non-null notification and beacon info, since both are dereferenced without a check;
     * a rule built by fromCursor always has them.
     */
    public static ContentValues toContentValues(LimeRule rule){
        ContentValues cv = new ContentValues();
        cv.put(TITLE,                   rule.getTitle());
        cv.put(PEREX,                   rule.getPerex());
        cv.put(IMAGE,                   rule.getImageUrl());
        cv.put(SHARE,                   rule.getShareUrl());

        cv.put(NOTIFICATION,            rule.getNotification().getText());
        cv.put(NOTIFICATION_TYPE,       rule.getNotification().getEventType());

        // content
        if(rule.getContent() != null) {
            // Skipped when content is null; on insert the content columns then stay null, which
            // fromCursor reads back as no content.
            cv.put(CONTENT_TYPE, rule.getContent().getType());
            cv.put(CONTENT_NAME, rule.getContent().getName());
            cv.put(CONTENT_PAYLOAD, rule.getContent().getPayload());
            cv.put(CONTENT_ID, rule.getContent().getId());
        }

        //beacon
        cv.put(BEACON_SERVER_ID,        rule.getBeaconInfo().getServerId());
        // Derived from uuid, major and minor through IBeacon rather than read from a field, so it
        // changes whenever any of those three changes.
        cv.put(BEACON_ID,               rule.getBeaconInfo().getId());
        cv.put(UUID,                    rule.getBeaconInfo().getUuid());
        cv.put(MAJOR,                   rule.getBeaconInfo().getMajor());
        cv.put(MINOR,                   rule.getBeaconInfo().getMinor());

        // Writing the rule id into _ID lets fromCursor return a rule equal to this one, since
        // LimeRule.equals compares only id.
        cv.put(BaseColumns._ID,         rule.getId());
        return cv;
    }
}
