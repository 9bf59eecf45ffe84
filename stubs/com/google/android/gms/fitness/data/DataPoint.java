/*
 * Stand-in for Google Play services (see README): one reading, here of a single field.
 */
package com.google.android.gms.fitness.data;

public class DataPoint {
    private final Field field;
    private final Value value;

    public DataPoint(Field field, Value value) {
        this.field = field;
        this.value = value;
    }

    /** The value of the field, or null for a field this point does not hold. */
    public Value getValue(Field field) {
        return this.field == field ? value : null;
    }
}
