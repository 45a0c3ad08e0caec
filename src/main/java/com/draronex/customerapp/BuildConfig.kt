package com.draronex.customerapp

/** What the Android Gradle plugin would generate from versionName; the manifest carries the same version. */
object BuildConfig {
    /**
     * Keep this in step with the manifest's versionName whenever the version changes.
     */
    const val VERSION_NAME = "1.0.7"
}
