package fr.raltero.vancorelife

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Lambdas composables partagées de l'écran d'accueil.
 */
internal object ComposableSingletonsHomeScreenKt {
  internal val `lambda$-2034265690`: @Composable () -> Unit = composableLambdaInstance(
    key = -2034265690,
    tracked = false,
  ) @Composable {
    Text(text = "Hors ligne")
  } as @Composable () -> Unit

  internal val `lambda$50750450`: @Composable RowScope.() -> Unit = composableLambdaInstance(
    key = 50750450,
    tracked = false,
  ) @Composable { _: RowScope ->
    Text(text = "Voir l’aménagement")
  } as @Composable RowScope.() -> Unit

  internal val `lambda$219894225`: @Composable RowScope.() -> Unit = composableLambdaInstance(
    key = 219894225,
    tracked = false,
  ) @Composable { _: RowScope ->
    Text(text = "Voir les voyages")
  } as @Composable RowScope.() -> Unit

  internal val `lambda$389038000`: @Composable RowScope.() -> Unit = composableLambdaInstance(
    key = 389038000,
    tracked = false,
  ) @Composable { _: RowScope ->
    Text(text = "Direct")
  } as @Composable RowScope.() -> Unit

  /**
   * The enclosing row lays out the icon, spacer and text side by side, in this order.
   */
  internal val `lambda$1243937210`: @Composable RowScope.() -> Unit = composableLambdaInstance(
    key = 1243937210,
    tracked = false,
  ) @Composable { _: RowScope ->
    Icon(
      imageVector = Icons.Default.Refresh,
      contentDescription = "",
    )
    // This 8 dp gap keeps the label from touching the icon.
    Spacer(modifier = Modifier.width(width = 8.dp))
    Text(text = "Actualiser")
  } as @Composable RowScope.() -> Unit

  /**
   * Keys are what tell these groups apart, so each value must differ from every other key here.
   */
  internal val `lambda$-1939594035`: @Composable RowScope.() -> Unit = composableLambdaInstance(
    key = -1939594035,
    tracked = false,
  ) @Composable { _: RowScope ->
    Text(text = "Changer d’instance")
  } as @Composable RowScope.() -> Unit
}
