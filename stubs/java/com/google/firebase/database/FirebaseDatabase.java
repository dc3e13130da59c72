// Stand-in for the Firebase Realtime Database client: the real one talks to Google's servers, which
// can't be had here. It serves one JSON tree, read once from the file that the system property
// "firebase.database" names, and keeps what is written to it in memory.
package com.google.firebase.database;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    final JSONObject root;

    private FirebaseDatabase(JSONObject root) {
        this.root = root;
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            try {
                String file = System.getProperty("firebase.database");
                instance = new FirebaseDatabase(new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("firebase.database: " + e.getMessage(), e);
            }
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }
}
