/*
 * Lets the user confirm or enter a fare for a trip, showing its origin, destination and payment
 * method, and returns the fare to the calling activity. The field starts from the fare passed in.
 * Aceptar is enabled only for non-blank text; pressing it sets RESULT_OK with the trimmed fare
 * under the "fare" extra and finishes. A red banner appears when showAccountMissingRedLine is set.
 * The field is marked as an error only when the caller flagged hasError and the text is still
 * blank.
 */
package com.ixlalio.sihaymenu3

import android.app.Activity
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.ixlalio.sihaymenu3.ui.theme.primaryGreen

@Composable
fun PrecioScreen(origin: String, destination: String, hasError: Boolean, paymentMethod: String, fare: String, showAccountMissingRedLine: Boolean) {
    val context = LocalContext.current
    // Seeded once, so a later change to the fare parameter does not replace what the user typed.
    val fareText = remember { mutableStateOf(fare) }
    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) { Column(
        Modifier.systemBarsPadding().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        if (showAccountMissingRedLine) {
            Text("Cuenta no encontrada", Modifier.fillMaxWidth().background(Color.Red).padding(8.dp), color = Color.White)
        }
        Text("Origen: $origin")
        Text("Destino: $destination")
        Text("Método de pago: $paymentMethod")
        // The error state needs both hasError and a blank field, so typing any character clears
        // the message at once even though hasError stays true. The Decimal keyboard is only a
        // hint, and pasted letters are not filtered out.
        OutlinedTextField(
            value = fareText.value,
            onValueChange = { fareText.value = it },
            label = { Text("Tarifa (S/)") },
            isError = hasError && fareText.value.isBlank(),
            supportingText = if (hasError && fareText.value.isBlank()) ({ Text("Ingresa una tarifa para buscar conductor") }) else null,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        // Blank text keeps the button disabled. Otherwise the value is trimmed, so " 12.5 "
        // returns "12.5". When the context is not an Activity, the click does nothing.
        Button(
            onClick = {
                (context as? Activity)?.run {
                    // setResult runs before finish so the result reaches the caller.
                    setResult(Activity.RESULT_OK, Intent().putExtra("fare", fareText.value.trim()))
                    finish()
                }
            },
            enabled = fareText.value.isNotBlank(),
            colors = ButtonDefaults.buttonColors(containerColor = primaryGreen, contentColor = Color.Black),
            modifier = Modifier.fillMaxWidth()
        ) { Text("Aceptar") }
    } }
}
