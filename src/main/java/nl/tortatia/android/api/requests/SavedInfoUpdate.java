package nl.tortatia.android.api.requests;

import nl.tortatia.android.content.models.SavedInfo;

public class SavedInfoUpdate {

    private String Tekst;

    /**
     * The argument is stored as the text.
     */
    public SavedInfoUpdate(String text) {
        this.Tekst = text;
    }

    public SavedInfoUpdate(SavedInfo savedInfo) {
        this.Tekst = savedInfo.info;
    }


}
