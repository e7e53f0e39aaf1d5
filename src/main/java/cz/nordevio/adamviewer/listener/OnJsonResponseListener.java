/*
 * Generic callback that receives either a typed response or the Volley error reported instead.
 */
package cz.nordevio.adamviewer.listener;

import com.android.volley.VolleyError;

public interface OnJsonResponseListener<Response> {

    void onResponse(Response response);

    void onVolleyError(VolleyError volleyError);
}
