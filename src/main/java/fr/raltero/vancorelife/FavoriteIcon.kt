/*
 * Composable that shows a filled heart when the step's id is in ids and an outlined heart
 * otherwise, tinted Vcl.moss and labelled "Favori".
 */
package fr.raltero.vancorelife

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

private class FavoriteIcon(private val ids: Set<Int>, private val step: TravelStep) : @Composable () -> Unit {
    @Composable
    override operator fun invoke() = Icon(imageVector = if (ids.contains(step.id)) Icons.Default.Favorite
        else Icons.Default.FavoriteBorder, contentDescription = "Favori", tint = Vcl.moss)
}
