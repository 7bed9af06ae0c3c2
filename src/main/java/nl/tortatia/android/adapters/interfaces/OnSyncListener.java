/*
 * Single no-argument callback, invoked through onSync by whoever holds it.
 */
package nl.tortatia.android.adapters.interfaces;

public interface OnSyncListener {
	void onSync();
}
