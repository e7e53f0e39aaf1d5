/*
 * Callback fired when a Tab is chosen, passing the tab together with an adamId string.
 */
package cz.nordevio.adamviewer.listener;

import cz.nordevio.adamviewer.model.Tab;

public interface RecyclerViewTabShowListener {
    void onTabSelected(Tab tab, String adamId);
}
