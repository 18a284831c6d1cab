/* Stand-in for the Firebase realtime database error handed to onCancelled; the in-process database never raises one itself. */
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    public DatabaseException toException() {
        return new DatabaseException("Database error: " + message);
    }
}
