/*
 * Maps analytics events to and from rows of a table with name, time and a parameter list stored as
 * JSON text. toContentValues and fromCursor are inverse steps: parameters go out through
 * Gson.toJson and come back through Gson.fromJson.
 */
package eu.sollatix.sdk.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tjeannin.provigen.ProviGenBaseContract;
import com.tjeannin.provigen.annotation.Column;
import com.tjeannin.provigen.annotation.ContentUri;

import eu.sollatix.sdk.analytics.LimeAnalyticsEvent;

import java.lang.reflect.Type;
import java.util.List;

public class AnalyticsContract implements ProviGenBaseContract{

    @Column(Column.Type.TEXT)
    public static final String NAME = "name";

    @Column(Column.Type.TEXT)
    public static final String TIME = "time";

    @Column(Column.Type.TEXT)
    public static final String PARAMETERS = "params";

    @ContentUri
    public static Uri CONTENT_URI = Uri.parse(LimeProvider.CONTENT_URI+"/analytics");

    public static LimeAnalyticsEvent fromCursor(Cursor cursor){
        LimeAnalyticsEvent event = new LimeAnalyticsEvent(cursor.getString(cursor.getColumnIndex(NAME)));

        String json = cursor.getString(cursor.getColumnIndex(PARAMETERS));
        // An anonymous TypeToken subclass keeps the generic element type that List.class would
        // lose, so Gson builds Param objects instead of generic maps.
        Type listType = new TypeToken<List<LimeAnalyticsEvent.Param>>() {}.getType();

        List<LimeAnalyticsEvent.Param> params = new Gson().fromJson(json, listType);

        event.setTimeStamp(cursor.getLong(cursor.getColumnIndex(TIME)));
        event.setParameters(params);

        return event;
    }

    public static ContentValues toContentValues(LimeAnalyticsEvent event){
        ContentValues cv = new ContentValues();
        cv.put(NAME,        event.getName());
        cv.put(TIME,        event.getTimeStamp());

        Gson gson = new Gson();
        cv.put(PARAMETERS,  gson.toJson(event.getParameters()));
        return cv;
    }
}
