package com.draronex.customerapp.ui.theme

import androidx.compose.material3.Typography

/** Material 3's type scale in the system font: the app ships no font files. */
val DraroNexTypography = Typography()
