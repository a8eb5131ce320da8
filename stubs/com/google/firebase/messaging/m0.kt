// Stand-in for Firebase Cloud Messaging's push message (see FirebaseMessaging).
package com.google.firebase.messaging

class m0(private val data: Map<String, String>) {
    /** The message's data entries. */
    fun m0(): Map<String, String> = data
}
