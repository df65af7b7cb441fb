/*
 * Compose shape whose outline is a full-width rectangle over the top quarter of the bounds, the
 * counterpart of LowerThreeQuartersShape.
 */
package com.ixlalio.sihaymenu3

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

class TopQuarterShape : Shape {
    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline {
        // Keeps only the top quarter: for height 200, it spans y 0 to 50.
        val height = size.height * 0.25f
        // Layout direction and density are unused, so the outline is identical in right-to-left
        // layouts.
        return Outline.Rectangle(Rect(0f, 0f, size.width, height))
    }
}
