/*
 * ORMLite entity for one row of the settings table. The unique constraint on key allows at most
 * one row per key, and value may be null.
 */
package com.obdeno.eet.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One key/value setting row.
 */
@DatabaseTable(tableName = "settings")
public class Settings extends BaseModel {

    @DatabaseField(canBeNull = false, unique = true)
    private String key;

    @DatabaseField(canBeNull = true)
    private String value;

    public Settings() {
    }

    /**
     * Use this to insert a row; setValue changes the value of a loaded row before it is updated.
     */
    public Settings(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
