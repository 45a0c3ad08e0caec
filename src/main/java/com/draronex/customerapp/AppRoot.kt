package com.draronex.customerapp

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.compose.rememberNavController
import com.draronex.customerapp.ui.navigation.AppNavGraph
import com.draronex.customerapp.ui.screens.AppUpdateChecker
import com.draronex.customerapp.ui.theme.DraroNexTheme

/** The app's content: the theme around the navigation graph, and the start-up update check. */
@Composable
fun AppRoot() {
    // AppUpdateChecker comes after the nav graph in the same Surface, so anything it draws is
    // placed above the current screen.
    DraroNexTheme {
        Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            AppNavGraph(rememberNavController())
            AppUpdateChecker()
        }
    }
}
