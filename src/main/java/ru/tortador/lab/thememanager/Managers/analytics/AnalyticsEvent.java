/*
 * Increments a counter in the Firebase realtime database when constructed. It reads the node at
 * data/category/name once, adds one, and writes the new value back. A node that does not exist yet
 * counts as 0, so the first event stores 1. If the read is cancelled, nothing is written.
 */
package ru.tortador.lab.thememanager.Managers.analytics;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Adds one to the counter data/category/name in the realtime database.
 */
public class AnalyticsEvent {

    public AnalyticsEvent(String category, String name) {
        final DatabaseReference counter = FirebaseDatabase.getInstance().getReference()
                .child("data").child(category).child(name);
        counter.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                int count = 0;
                if (dataSnapshot.getValue() != null) {
                    // The stored value must convert to an int.
                    count = dataSnapshot.getValue(int.class);
                }
                // Written only after the read completes, asynchronously and later than the
                // constructor returns.
                counter.setValue(count + 1);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }
}
