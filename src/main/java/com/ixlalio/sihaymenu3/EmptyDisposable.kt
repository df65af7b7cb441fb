/*
 * Gives Compose effects a disposal result that does nothing, for effects that need no cleanup.
 */
package com.ixlalio.sihaymenu3

import androidx.compose.runtime.DisposableEffectResult

class EmptyDisposable : DisposableEffectResult {
    override fun dispose() {}
}
