package nl.tortatia.android.api.requests;

import nl.tortatia.android.content.models.SavedInfo;

public class SavedInfoUpdate {

    private String Tekst;

    /**
     * The argument is stored as the text, despite its name.
     */
    public SavedInfoUpdate(String Gebruiker) {
        this.Tekst = Gebruiker;
    }

    public SavedInfoUpdate(SavedInfo savedInfo) {
        this.Tekst = savedInfo.info;
    }


}
