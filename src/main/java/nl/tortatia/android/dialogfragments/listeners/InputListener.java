/*
 * Callback taking an int id and a string value from a dialog.
 */
package nl.tortatia.android.dialogfragments.listeners;

public interface InputListener {
    public void onDialogInput(int id, String value);
}
