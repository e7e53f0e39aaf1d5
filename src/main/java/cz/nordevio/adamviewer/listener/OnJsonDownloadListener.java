/*
 * Callback pair that receives either a parsed MobileApps result or an error string.
 */
package cz.nordevio.adamviewer.listener;

import cz.nordevio.adamviewer.model.MobileApps;

public interface OnJsonDownloadListener {
    void onJsonDownload(MobileApps mobileApps);
    void onErrorDownload(String error);
}
