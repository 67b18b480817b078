/*
 * Holds fixed composable lambdas that each emit one French Text label, so the trips screen can
 * reuse one instance per label rather than creating a new lambda on every recomposition.
 */
package fr.raltero.vancorelife

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Shared, non-capturing composable lambdas used by the trips screen.
object ComposableSingletonsTripsScreen {

  internal val allLabel: @Composable () -> Unit = {
    Text(text = "Toutes")
  }

  internal val favoritesLabel: @Composable () -> Unit = {
    Text(text = "Favoris")
  }

  /**
   * The LazyItemScope receiver means this can only fill an item slot of a lazy list.
   */
  internal val emptyListText: @Composable LazyItemScope.() -> Unit = {
    Text(text = "Aucune étape pour cette sélection.")
  }

  /**
   * RowScope receivers match the content slot of Material3 buttons, which lay out their content in
   * a Row.
   */
  internal val readMoreButton: @Composable RowScope.() -> Unit = {
    Text(text = "Lire la suite")
  }

  internal val backButton: @Composable RowScope.() -> Unit = {
    Text(text = "‹ Retour")
  }

  internal val shareButton: @Composable RowScope.() -> Unit = {
    Text(text = "Partager")
  }

  internal val replayRouteButton: @Composable RowScope.() -> Unit = {
    Text(text = "Revivre le trajet")
  }
}
