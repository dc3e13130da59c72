// Stand-in for the Firebase Storage client: the real one fetches files from Google's servers, which
// can't be had here. It serves the files under the folder that the system property
// "firebase.storage" names.
package com.google.firebase.storage;

public class FirebaseStorage {

    private static final FirebaseStorage instance = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return instance;
    }

    public StorageReference getReference(String path) {
        return new StorageReference(this, path);
    }
}
