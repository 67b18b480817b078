@file:Suppress("UNCHECKED_CAST")

package fr.raltero.vancorelife

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Shared, non-capturing composable lambdas used by the trips screen.
object ComposableSingletonsTripsScreen {

  /**
   * The first argument is the group key Compose uses to identify this lambda, so keep each key
   * unique here. False marks it untracked; nothing is captured, so no state change can recompose
   * it.
   */
  internal val lambda48436964: Function2<Composer?, Int, Unit> = composableLambdaInstance(
      48436964, false) @Composable {
    Text(text = "Toutes")
  } as Function2<Composer?, Int, Unit>

  internal val lambda974326285: Function2<Composer?, Int, Unit> = composableLambdaInstance(
      974326285, false) @Composable {
    Text(text = "Favoris")
  } as Function2<Composer?, Int, Unit>

  /**
   * Takes a LazyItemScope receiver, so it fits a lazy list's item slot and ignores the receiver.
   */
  internal val lambda45978656: @Composable LazyItemScope.() -> Unit = {
    Text(text = "Aucune étape pour cette sélection.")
  }

  internal val lambda1407823948: @Composable RowScope.() -> Unit = {
    Text(text = "Lire la suite")
  }

  internal val lambda1687149244: @Composable RowScope.() -> Unit = {
    Text(text = "‹ Retour")
  }

  internal val lambda1156360491: @Composable RowScope.() -> Unit = {
    Text(text = "Partager")
  }

  internal val lambda1158213794: @Composable RowScope.() -> Unit = {
    Text(text = "Revivre le trajet")
  }
}
