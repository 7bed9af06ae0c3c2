/*
 * Request body for creating saved text. It takes the text and the owning user id from a SavedInfo
 * model.
 */
package nl.tortatia.android.api.requests;

import nl.tortatia.android.content.models.SavedInfo;

public class SavedInfoCreate {

    private String Tekst;
    private Long Gebruiker;

    public SavedInfoCreate(SavedInfo savedInfo) {
        this.Tekst = savedInfo.info;
        this.Gebruiker = savedInfo.userId;
    }

}
