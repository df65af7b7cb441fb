/*
 * Resets the deleting flag, so UI observing it can react, and shows a short error toast.
 */
package com.ixlalio.sihaymenu3

import android.widget.Toast
import androidx.compose.runtime.MutableState

suspend fun deleteAccountError(
    context: android.content.Context,
    isDeleting: MutableState<Boolean>
) {
    isDeleting.value = false
    Toast.makeText(context, "Error al eliminar cuenta", Toast.LENGTH_SHORT).show()
}
