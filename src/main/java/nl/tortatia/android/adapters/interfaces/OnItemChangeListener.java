/*
 * Callback pair for delete and change actions on a list item's object.
 */
package nl.tortatia.android.adapters.interfaces;

import android.view.View;

public interface OnItemChangeListener {
    void onDeleteItemClicked(View view, Object obj);

    void onChangeItemClicked(View view, Object obj);
}
