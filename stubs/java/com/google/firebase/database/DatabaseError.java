// Stand-in for the Firebase Realtime Database client (see FirebaseDatabase), which never cancels a
// read: nothing makes one.
package com.google.firebase.database;

public class DatabaseError {
}
