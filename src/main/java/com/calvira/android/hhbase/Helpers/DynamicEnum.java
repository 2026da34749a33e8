/*
 * Maps names to integers in both directions, either by position or by explicit pairs, and can be
 * extended later with assign.
 */
package com.calvira.android.hhbase.Helpers;

import java.util.HashMap;
import java.util.Map;

public class DynamicEnum {

    HashMap<String, Integer> map = new HashMap<String, Integer>();
    HashMap<Integer, String> reverseMap = new HashMap<Integer, String>();

    /**
     * Numbers the names from 0 in the order given; for a duplicate name, map keeps the later index
     * while reverseMap keeps both indices.
     */
    public DynamicEnum(String... strings) {
        int i = 0;
        for (String name : strings) {
            map.put(name, i);
            reverseMap.put(i, name);
            i++;
        }
    }

    public DynamicEnum(Map.Entry<String, Integer>... entries) {
        for (Map.Entry<String, Integer> entry : entries) {
            map.put(entry.getKey(), entry.getValue());
            reverseMap.put(entry.getValue(), entry.getKey());
        }
    }

    /**
     * Overwrites any existing entry, but the old opposite mapping stays in the other map.
     */
    public void assign(String name, Integer value) {
        map.put(name, value);
        reverseMap.put(value, name);
    }


    public String getName(int i) {
        return reverseMap.get(i);
    }

    /**
     * An unknown name makes map.get return null, and unboxing it throws NullPointerException.
     */
    public int getValue(String name) {
        return map.get(name);
    }

}
