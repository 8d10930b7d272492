/*
 * ORMLite entity for the currency table, with each non-null column mapped from a private field.
 * The no-argument constructor lets ORMLite build instances when it reads rows.
 */
package com.obdeno.eet.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "currency")
public class Currency extends BaseModel {

    @DatabaseField(canBeNull = false)
    private String symbol;
    @DatabaseField(canBeNull = false)
    private String code;
    /**
     * The rounding rule is kept as text, not as a number.
     */
    @DatabaseField(canBeNull = false)
    private String rounding;
    @DatabaseField(canBeNull = false)
    private Long order;

    public Currency() {
    }

    public Currency(String symbol, String code, String rounding, Long order) {
        this.symbol = symbol;
        this.code = code;
        this.rounding = rounding;
        this.order = order;
    }
}
