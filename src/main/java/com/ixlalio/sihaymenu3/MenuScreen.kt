/*
 * Draws the account menu: the name, e-mail and phone stored in the "user_session" preferences,
 * buttons that open the payment, routes and information screens, a two-step account deletion and a
 * log-out. Deletion goes through a confirmation dialog whose confirm button disables the delete
 * button and launches deleteAccount in a coroutine tied to this composition. Log-out wipes the
 * same preferences file and restarts at the login screen in a fresh task. When the caller passes
 * accountMissing, the shared AccountMissingDialog is drawn on top, and its only button clears the
 * session and restarts.
 */
package com.ixlalio.sihaymenu3

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

@Composable
fun MenuScreen(accountMissing: Boolean) {
    val context = LocalContext.current
    // The log-out button clears this same preferences file, and AccountMissingDialog reads it too,
    // so all three work on one session store.
    val prefs = context.getSharedPreferences("user_session", Context.MODE_PRIVATE)
    val scope = rememberCoroutineScope()
    // Becomes true once deletion is confirmed and disables the delete button, so a second
    // confirmation cannot start another request. Nothing in this composable sets it back to false;
    // it is handed to deleteAccount instead.
    val isDeleting = remember { mutableStateOf(false) }
    // Only opens the confirmation dialog; the delete request starts from the dialog's confirm
    // button, not from the menu button.
    val confirmDelete = remember { mutableStateOf(false) }
    fun open(cls: Class<*>) = context.startActivity(Intent(context, cls))

    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).padding(24.dp)) {
        Spacer(Modifier.height(32.dp))
        // The values are read on each composition and are not observed, so a change to the
        // preferences shows only after something else recomposes. A missing key yields an empty
        // line.
        Text(prefs.getString("user_name", "") ?: "", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Text(prefs.getString("user_email", "") ?: "", color = Color.Gray)
        Text(prefs.getString("user_phone", "") ?: "", color = Color.Gray)
        Spacer(Modifier.height(24.dp))
        TextButton(onClick = { open(MetodoPagoActivity::class.java) }) { Text("Métodos de pago", color = Color.White) }
        TextButton(onClick = { open(RutasActivity::class.java) }) { Text("Mis rutas", color = Color.White) }
        TextButton(onClick = { open(InformacionActivity::class.java) }) { Text("Información", color = Color.White) }
        TextButton(onClick = { confirmDelete.value = true }, enabled = !isDeleting.value) { Text("Eliminar cuenta", color = Color.Red) }
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the login screen started next already sees an empty session.
        TextButton(onClick = {
            prefs.edit().clear().apply()
            context.startActivity(Intent(context, IniciarSesionActivity::class.java).apply {
                // CLEAR_TASK together with NEW_TASK makes the login screen the only activity of
                // its task, so Back cannot return to the menu. The finish() below does nothing
                // when the context is not an Activity.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            })
            (context as? Activity)?.finish()
        }) { Text("Cerrar sesión", color = Color.White) }
    }

    if (confirmDelete.value) {
        // Confirming closes the dialog before the request starts and reads the phone from
        // AppStateManager at that moment. The coroutine comes from rememberCoroutineScope, so it
        // is cancelled if the menu leaves composition.
        AlertDialog(
            onDismissRequest = { confirmDelete.value = false },
            title = { Text("¿Eliminar cuenta?") },
            text = { Text("¿Seguro que quieres eliminar tu cuenta? Esta acción no se puede deshacer.") },
            confirmButton = {
                TextButton(onClick = {
                    confirmDelete.value = false
                    isDeleting.value = true
                    scope.launch { deleteAccount(AppStateManager(context).getUserPhone(), prefs, context, isDeleting) }
                }) { Text("Eliminar", color = Color.Red) }
            },
            dismissButton = { TextButton(onClick = { confirmDelete.value = false }) { Text("Cancelar") } }
        )
    }
    if (accountMissing) AccountMissingDialog()
}

/** The "account missing/deleted" dialog of the menu screens: "Aceptar" clears the session and restarts. */
@Composable
internal fun AccountMissingDialog() {
    val context = LocalContext.current
    // This scope belongs to the dialog, so a restart launched here is cancelled if the dialog
    // leaves composition before it finishes.
    val scope = rememberCoroutineScope()
    // onDismissRequest does nothing, so Back and taps outside leave the dialog open; Aceptar is
    // the only way out.
    AlertDialog(
        onDismissRequest = {},
        title = { Text("Cuenta no encontrada", color = Color.White, fontWeight = FontWeight.Bold) },
        text = { Text("Esta cuenta ya no está en la base de datos.", color = Color.White) },
        confirmButton = {
            TextButton(onClick = {
                scope.launch { clearSessionAndRestart(context.getSharedPreferences("user_session", Context.MODE_PRIVATE), context) }
            }) { Text("Aceptar") }
        }
    )
}
