// Stand-in for Firebase Authentication's signed-in member, which can't be had here (see FirebaseAuth).
package com.google.firebase.auth;

/**
 * Empty here, unlike Firebase's abstract FirebaseUser, which declares getUid and other members.
 */
public class FirebaseUser {
}
