// Stand-in for the Firebase Storage client (see FirebaseStorage): a file's path in the folder.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class StorageReference {

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public FirebaseStorage getStorage() {
        return storage;
    }

    /** The file's bytes; the task fails for a missing file or one larger than the limit. */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        try {
            byte[] bytes = Files.readAllBytes(Paths.get(System.getProperty("firebase.storage"), path));
            if (bytes.length > maxDownloadSizeBytes) {
                throw new IOException(path + " is larger than " + maxDownloadSizeBytes + " bytes");
            }
            return Tasks.forResult(bytes);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }
}
