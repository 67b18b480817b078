/*
 * Builds the app's light Material 3 theme from the Vcl colours, plus a shared card layout that
 * other screens fill with their own content. VCard and EmptyBlock are meant to be called inside
 * VanCoreLifeTheme's content.
 */
package fr.raltero.vancorelife

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun VanCoreLifeTheme(content: @Composable () -> Unit) {
    // Only these five colour roles are set. Every other role, such as onPrimary or onSurface,
    // keeps the lightColorScheme default, as do typography and shapes.
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = Vcl.blue,
            secondary = Vcl.moss,
            background = Vcl.paper,
            onBackground = Vcl.ink,
            surface = Color.White
        ),
        content = content
    )
}

/** The app's card: full width, its content in a padded column. */
@Composable
fun VCard(content: @Composable ColumnScope.() -> Unit) {
    Card(modifier = Modifier.fillMaxWidth(), shape = MaterialTheme.shapes.extraLarge) {
        // spacedBy puts 10 dp only between children, never before the first or after the last. A
        // single child, as in EmptyBlock, sits just inside the 16 dp padding.
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp), content = content)
    }
}

/** A card holding a single message, for a list with nothing to show. */
@Composable
fun EmptyBlock(text: String) = VCard { Text(text) }
