package com.calvira.android.Adapters;

/**
 * One row of the explore lists. Types: 1 user (a User), 2 "more", 3 separator, 4 trending tag
 * ("#tag"), 5 a follow being sent. typeEarly keeps the type a row had before it was sending, or -1.
 */
public class ExploreItem {

    private int type;
    private int typeEarly = -1;
    private Object value;

    public ExploreItem(int type, Object value) {
        this.type = type;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTypeEarly() {
        return typeEarly;
    }

    public void setTypeEarly(int typeEarly) {
        this.typeEarly = typeEarly;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
