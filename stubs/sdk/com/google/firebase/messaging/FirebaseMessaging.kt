// Stand-in for Firebase Cloud Messaging (Firebase is not served by any registry): it hands out one device token per
// app process; no push message ever arrives.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {
    /**
     * New each process, unlike Firebase's persisted token.
     */
    private val deviceToken = "stand-in-" + UUID.randomUUID()

    val token: Task<String> get() = Tasks.forResult(deviceToken)

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
