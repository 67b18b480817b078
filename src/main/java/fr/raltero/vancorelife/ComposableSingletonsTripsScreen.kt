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
  internal val lambda45978656: Function3<LazyItemScope, Composer?, Int, Unit> =
      composableLambdaInstance(45978656, false) @Composable { _: LazyItemScope ->
    Text(text = "Aucune étape pour cette sélection.")
  } as Function3<LazyItemScope, Composer?, Int, Unit>

  internal val lambda1407823948: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
      1407823948, false) @Composable { _: RowScope ->
    Text(text = "Lire la suite")
  } as Function3<RowScope, Composer?, Int, Unit>

  internal val lambda1687149244: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
      1687149244, false) @Composable { _: RowScope ->
    Text(text = "‹ Retour")
  } as Function3<RowScope, Composer?, Int, Unit>

  /**
   * The key passed is negative even though the property name has no sign.
   */
  internal val lambda1156360491: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
      -1156360491, false) @Composable { _: RowScope ->
    Text(text = "Partager")
  } as Function3<RowScope, Composer?, Int, Unit>

  internal val lambda1158213794: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
      -1158213794, false) @Composable { _: RowScope ->
    Text(text = "Revivre le trajet")
  } as Function3<RowScope, Composer?, Int, Unit>
}
