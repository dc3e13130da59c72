// Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): a value read once.
package com.google.firebase.database;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /** HashMap for an object, String, Long, Double or Boolean for a leaf, null for nothing. */
    public Object getValue() {
        return value;
    }

    static Object copy(Object node) {
        if (node instanceof JSONObject) {
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> names = ((JSONObject) node).keys(); names.hasNext(); ) {
                String name = names.next();
                map.put(name, copy(((JSONObject) node).opt(name)));
            }
            return map;
        }
        if (node instanceof Integer) {
            return ((Integer) node).longValue();
        }
        return node == JSONObject.NULL ? null : node;
    }
}
