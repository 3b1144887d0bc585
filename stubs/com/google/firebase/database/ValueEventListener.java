package com.google.firebase.database;

/** Stand-in for Firebase's ValueEventListener: hears the value at a location. */
public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
