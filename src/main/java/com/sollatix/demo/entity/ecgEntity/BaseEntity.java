package com.sollatix.demo.entity.ecgEntity;

import java.io.Serializable;

/**
 * Base of the rows kept in the local database: the row id (_id). Serializable, so rows can be
 * handed to another screen as an intent extra.
 */
public class BaseEntity implements Serializable {

    protected long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
