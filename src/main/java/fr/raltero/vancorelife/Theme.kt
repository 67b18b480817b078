package fr.raltero.vancorelife

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun VanCoreLifeTheme(content: @Composable () -> Unit) {
    // Only a light scheme is built; roles not set here keep lightColorScheme's defaults.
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
