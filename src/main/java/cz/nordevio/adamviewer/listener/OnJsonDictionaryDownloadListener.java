/*
 * Callback contract that delivers either a downloaded Vocabulary or an error message as text.
 */
package cz.nordevio.adamviewer.listener;

import cz.nordevio.adamviewer.model.Vocabulary;

public interface OnJsonDictionaryDownloadListener {
    void onJsonDownload(Vocabulary vocabulary);

    void onErrorDownload(String error);
}
