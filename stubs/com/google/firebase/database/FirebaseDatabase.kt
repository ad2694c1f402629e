// Stand-in for Firebase Realtime Database, which no registry here serves: it only hands back a
// DatabaseReference, and talks to no server.
package com.google.firebase.database

class FirebaseDatabase private constructor() {
    val reference = DatabaseReference()

    companion object {
        private val instance = FirebaseDatabase()

        @JvmStatic
        fun getInstance() = instance
    }
}
