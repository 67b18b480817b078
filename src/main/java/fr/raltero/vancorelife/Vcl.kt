/*
 * Holds the app's fixed Compose colours as constants in one shared object.
 */
package fr.raltero.vancorelife

import androidx.compose.ui.graphics.Color

/**
 * VanCoreLife palette.
 */
object Vcl {
    /**
     * Each value is packed as 0xAARRGGBB with alpha FF, so every colour here is fully opaque.
     */
    val blue   = Color(0xFF101F35)
    val forest = Color(0xFF0E3329)
    val moss   = Color(0xFF2E8561)
    val paper  = Color(0xFFF3F5F7)
    val ink    = Color(0xFF141A17)
    val warm   = Color(0xFFF5A63D)
}
