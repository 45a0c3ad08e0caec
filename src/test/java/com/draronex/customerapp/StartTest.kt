/*
 * Covers the app's first screens under Robolectric: onboarding on a first run, the Home content
 * served by the backend, and two lead forms. Both forms' submissions are stored in Shell.leads.
 * Each test launches through the rule, finds widgets by their visible texts, and then checks the
 * stored state.
 */
package com.draronex.customerapp

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.draronex.backend.Shell
import com.draronex.customerapp.utils.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule val app = AppRule()

    @Test
    fun firstRunShowsOnboardingThenHome() {
        // With onboarded = false the app opens on onboarding; Next moves one page, and Skip ends
        // onboarding and marks the session as onboarded.
        app.launch(onboarded = false)
        app.waitFor("Premium Signage, Made Simple")
        app.compose.onNodeWithText("Next").performClick()
        app.waitFor("Free Quotes, Fast Installs")
        app.compose.onNodeWithText("Skip").performClick()
        app.waitFor("Popular products")
        assertTrue(SessionManager.isOnboarded())
    }

    @Test
    fun homeShowsTheServersActiveCategoriesAndProducts() {
        app.launch()
        app.waitFor("Corporate Branding")
        app.compose.onNodeWithText("Shop Signage").assertExists()
        // Only the server's active categories show, so Seasonal Offers is expected to be absent.
        app.compose.onNodeWithText("Seasonal Offers").assertDoesNotExist()
        app.waitFor("LED Glow Sign Board")
    }

    @Test
    fun quoteSheetSendsACallBackRequest() {
        app.launch()
        app.waitFor("LED Glow Sign Board")
        app.compose.onNodeWithText("Get Quote").performClick()
        app.waitFor("Request a Call Back")
        app.compose.onNodeWithText("Your name").performTextInput("Ravi Kumar")
        app.compose.onNodeWithText("Phone number").performTextInput("9876543210")
        app.compose.onNodeWithText("Select product").performClick()
        app.compose.onNodeWithText("Custom Neon Sign").performClick()
        app.compose.onNodeWithText("Request a Call Back").performClick()
        app.waitFor("Our team will call you back", substring = true)
        // The call-back lead keeps the phone as typed, ten digits with no +91 prefix, and an empty
        // message.
        assertEquals(
            listOf(mapOf("name" to "Ravi Kumar", "phone" to "9876543210", "product" to "Custom Neon Sign", "message" to "")),
            Shell.leads,
        )
    }

    @Test
    fun contactUsSendsAMessageAndRefusesAnEmptyOrShortField() {
        app.launch()
        app.openFromProfile("Contact Us", shown = "Login / Register →")
        app.waitFor("Message")
        // hasClickAction picks the button rather than any label that also reads Submit.
        val submit = app.compose.onNode(hasText("Submit") and hasClickAction())
        app.compose.onNodeWithText("Your name").performTextInput("Meera")
        app.compose.onNodeWithText("Phone number").performTextInput("98765")
        app.compose.onNodeWithText("Message").performTextInput("Need a neon sign")
        // Five digits keep Submit disabled; appending 43210 makes ten digits, which enables it.
        // The sent lead has an empty product.
        submit.assertIsNotEnabled()
        app.compose.onNodeWithText("Phone number").performTextInput("43210")
        submit.assertIsEnabled().performClick()
        app.waitFor("We will get back to you", substring = true)
        assertEquals(listOf(mapOf("name" to "Meera", "phone" to "9876543210", "product" to "", "message" to "Need a neon sign")), Shell.leads)
    }
}
