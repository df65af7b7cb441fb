package com.ixlalio.sihaymenu3

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

class LowerThreeQuartersShape : Shape {
    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline {
        // Keeps everything below the top quarter: for height 200, it spans y 50 to 200.
        val height = size.height * 0.25f
        return Outline.Rectangle(Rect(0f, height, size.width, size.height))
    }
}
