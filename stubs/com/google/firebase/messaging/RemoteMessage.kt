// Stand-in for Firebase Cloud Messaging's push message (see FirebaseMessaging).
package com.google.firebase.messaging

/** A push message with its data entries. */
class RemoteMessage(val data: Map<String, String>)
