package com.raizlabs.android.dbflow.converter;

import java.util.Date;

/**
 * A replacement of DBFlow's DateConverter, written for this app: a java.util.Date is stored as
 * its milliseconds since the epoch (an INTEGER column); null stays null.
 */
public class DateConverter extends TypeConverter<Long, Date> {

    @Override
    public Long getDBValue(Date model) {
        return model == null ? null : model.getTime();
    }

    @Override
    public Date getModelValue(Long data) {
        return data == null ? null : new Date(data);
    }
}
