/*
 * ProviGen contract for a regions table with a single text uuid column, addressed at the
 * provider's base URI plus /regions.
 */
package eu.sollatix.sdk.data;

import android.net.Uri;

import com.tjeannin.provigen.ProviGenBaseContract;
import com.tjeannin.provigen.annotation.Column;
import com.tjeannin.provigen.annotation.ContentUri;

public interface RegionContract extends ProviGenBaseContract{
    @ContentUri
    Uri CONTENT_URI = Uri.parse(LimeProvider.CONTENT_URI+"/regions");

    @Column(Column.Type.TEXT)
    String UUID = "uuid";
}
