// Stand-in for Firebase Realtime Database's reference to a database location; the project only
// holds and passes it on.
package com.google.firebase.database

/**
 * An empty class, unlike Firebase's DatabaseReference, which offers child(), setValue() and
 * listeners.
 */
class DatabaseReference internal constructor()
