/*
 * Stand-in for Firebase Storage, which is not served here: each reference path is a file under the
 * folder that the system property "stubs.storage" names, else under a new temporary folder.
 */
package com.google.firebase.storage;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    private final File root;

    private FirebaseStorage(File root) {
        this.root = root;
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            String folder = System.getProperty("stubs.storage");
            try {
                instance = new FirebaseStorage(folder != null ? new File(folder) : Files.createTempDirectory("storage").toFile());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(root);
    }

    public StorageReference getReference(String path) {
        return getReference().child(path);
    }
}
