/*
 * Row model for a saved location, stored by SavedLocation$Adapter under its id.
 */
package nl.tortatia.android.content.models;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class SavedLocation extends BaseModel {
    public Long id;

    public Long userId;

    public String location;

    public Integer synced;
}
