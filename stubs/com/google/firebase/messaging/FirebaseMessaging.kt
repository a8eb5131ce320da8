// Stand-in for Firebase Cloud Messaging (its push token comes only from its servers, which can't be
// reached here): the push token is made once for this install.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {
    /** This install's push token, as a completed task. */
    val token: Task<String> = Tasks.forResult(UUID.randomUUID().toString())

    companion object {
        private val defaultInstance by lazy { FirebaseMessaging() }

        fun getInstance() = defaultInstance
    }
}
