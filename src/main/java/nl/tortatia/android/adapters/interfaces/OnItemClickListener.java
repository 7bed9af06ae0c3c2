/*
 * Callback receiving the clicked view and the object behind it.
 */
package nl.tortatia.android.adapters.interfaces;

import android.view.View;

public interface OnItemClickListener {

    void onItemClicked(View view, Object obj);
}
