// Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): a path in its tree.
package com.google.firebase.database;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(database, path + "/" + name);
    }

    /** A child under a new unique key. */
    public DatabaseReference push() {
        return child(UUID.randomUUID().toString());
    }

    /** Hands the listener a copy of the value at this path, or null where there is none. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Object node = database.root;
        for (String name : path.split("/")) {
            node = node instanceof JSONObject ? ((JSONObject) node).opt(name) : null;
        }
        listener.onDataChange(new DataSnapshot(DataSnapshot.copy(node)));
    }

    /** Writes a map, string, number or boolean at this path, making the objects above it. */
    public void setValue(Object value) {
        String[] names = path.split("/");
        JSONObject parent = database.root;
        try {
            for (int i = 0; i < names.length - 1; i++) {
                if (!(parent.opt(names[i]) instanceof JSONObject)) {
                    parent.put(names[i], new JSONObject());
                }
                parent = parent.getJSONObject(names[i]);
            }
            parent.put(names[names.length - 1], JSONObject.wrap(value));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
