package com.draronex.customerapp.ui.theme

// Lower-case names of the brand colours, as the screens import them (a file of their own: beside their capitalised
// twins in Color.kt the JVM getters would clash).
val orangePrimary = OrangePrimary
/**
 * Add a lower-case alias here whenever the screens need another capitalised brand colour.
 */
val orangeLight = OrangeLight
val logoGrey = LogoGrey
val navyDark = NavyDark
val navyMedium = NavyMedium
val lightBackground = LightBackground
val lightSurface = LightSurface
val lightSurfaceVar = LightSurfaceVar
val lightOnBackground = LightOnBackground
val lightOutline = LightOutline
val successGreen = SuccessGreen
val errorRed = ErrorRed
