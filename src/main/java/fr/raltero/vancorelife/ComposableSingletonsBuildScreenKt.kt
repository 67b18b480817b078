package fr.raltero.vancorelife

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Lambdas composables partagées de l'écran d'aménagement.
 */
internal object ComposableSingletonsBuildScreenKt {
  /**
   * Each value is built once when the object loads, so every use gets the same lambda instance
   * across recompositions. With tracked = false, no recompose scope is tracked, since the body
   * captures nothing and reads no state.
   */
  internal val `lambda$-13922136`: @Composable RowScope.() -> Unit = composableLambdaInstance(
    key = -13922136,
    tracked = false,
  ) @Composable { _: RowScope ->
    Text(text = "‹ Retour")
  } as @Composable RowScope.() -> Unit

  /**
   * The key identifies this lambda's group in the composition and must stay unique among these
   * lambdas.
   */
  internal val `lambda$-734508602`: @Composable RowScope.() -> Unit = composableLambdaInstance(
    key = -734508602,
    tracked = false,
  ) @Composable { _: RowScope ->
    Text(text = "Précédent")
  } as @Composable RowScope.() -> Unit

  internal val `lambda$-479942339`: @Composable RowScope.() -> Unit = composableLambdaInstance(
    key = -479942339,
    tracked = false,
  ) @Composable { _: RowScope ->
    Text(text = "Suivant")
  } as @Composable RowScope.() -> Unit

  internal val `lambda$-648517344`: @Composable LazyItemScope.() -> Unit = composableLambdaInstance(
    key = -648517344,
    tracked = false,
  ) @Composable { _: LazyItemScope ->
    Text(text = "Aucune publication d’aménagement.")
  } as @Composable LazyItemScope.() -> Unit

  internal val `lambda$505590341`: @Composable RowScope.() -> Unit = composableLambdaInstance(
    key = 505590341,
    tracked = false,
  ) @Composable { _: RowScope ->
    Text(text = "Lire la suite")
  } as @Composable RowScope.() -> Unit
}
