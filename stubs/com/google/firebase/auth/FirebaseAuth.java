// Stand-in for Firebase Authentication, which can't be had here: it keeps the member signed in on this
// device. It starts signed out; only a run's or a test's own call to signInAnonymously() signs a member in.
package com.google.firebase.auth;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Signs in at once and returns nothing, unlike Firebase's signInAnonymously, which returns a
     * Task that completes later.
     */
    public synchronized void signInAnonymously() {
        currentUser = new FirebaseUser();
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}
