/*
 * Holds the home screen's fixed composable content: an offline label and the row content for the
 * build, trips, live, refresh and instance-change buttons. Each lambda is built once when the
 * object loads and reads no state.
 */
package fr.raltero.vancorelife

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Lambdas composables partagées de l'écran d'accueil.
 */
internal object ComposableSingletonsHomeScreenKt {
  /**
   * Unlike the others, this has no RowScope receiver, so it can be used where plain composable
   * content is expected.
   */
  internal val offlineLabel: @Composable () -> Unit = {
    Text(text = "Hors ligne")
  }

  internal val showBuildButton: @Composable RowScope.() -> Unit = {
    Text(text = "Voir l’aménagement")
  }

  internal val showTripsButton: @Composable RowScope.() -> Unit = {
    Text(text = "Voir les voyages")
  }

  internal val liveButton: @Composable RowScope.() -> Unit = {
    Text(text = "Direct")
  }

  /**
   * Draws the refresh icon, then an 8 dp horizontal gap, then the label, in that order along the
   * row.
   */
  internal val refreshButton: @Composable RowScope.() -> Unit = {
    Icon(
      imageVector = Icons.Default.Refresh,
      contentDescription = "",
    )
    Spacer(modifier = Modifier.width(width = 8.dp))
    Text(text = "Actualiser")
  }

  internal val changeInstanceButton: @Composable RowScope.() -> Unit = {
    Text(text = "Changer d’instance")
  }
}
