package com.draronex.customerapp

import android.app.Application
import com.draronex.customerapp.utils.SessionManager

class DraroNexApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // Done before any screen runs, since ApiClient reads SessionManager tokens on every
        // request.
        SessionManager.init(this)
    }
}
