/*
 * DBFlow model holding a user's saved info text and its sync flag.
 */
package nl.tortatia.android.content.models;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class SavedInfo extends BaseModel {

    public Long id;

    public Long userId;

    public String info;

    public Integer synced;
}
