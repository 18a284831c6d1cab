/* Stand-in for the Firebase realtime database value listener: receives the whole result of a query or location. */
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
