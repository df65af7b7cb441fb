/*
 * Saves a logged-in session to the user_session preferences, clears the saved activity state and
 * restarts at MainActivity.
 */
package com.ixlalio.sihaymenu3

import androidx.compose.runtime.MutableState

internal fun saveSessionAndOpenMain(
    context: android.content.Context,
    response: Map<String, Any>,
    nameText: MutableState<String>,
    emailText: MutableState<String>,
    phoneText: MutableState<String>,
    passwordText: MutableState<String>
) {
    val sharedPref = context.getSharedPreferences("user_session", android.content.Context.MODE_PRIVATE)
    // Reads response["user"]["id"]; it becomes an empty string if user is missing or not a map, or
    // if id is not a String.
    val clienteId = (response["user"] as? Map<*, *>)?.get("id") as? String ?: ""

    sharedPref.edit().apply {
        putBoolean("is_logged_in", true)
        putString("user_name", nameText.value)
        putString("user_email", emailText.value)
        putString("user_phone", phoneText.value)
        putString("cliente_id", clienteId)
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        apply()
    }

    AppStateManager(context).clearActivityState()

    val intent = android.content.Intent(context, MainActivity::class.java)
    // Clearing the task drops the form activities, so Back cannot return to them.
    intent.flags = android.content.Intent.FLAG_ACTIVITY_NEW_TASK or android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK
    context.startActivity(intent)
}
