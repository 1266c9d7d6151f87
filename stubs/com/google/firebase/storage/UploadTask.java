/* Part of the stand-in for Firebase Storage: putFile's Task hands an UploadTask.TaskSnapshot. */
package com.google.firebase.storage;

public class UploadTask {
    public static class TaskSnapshot {
    }
}
