package fr.raltero.vancorelife

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Lambdas composables partagées de l'écran galerie.
 */
internal object ComposableSingletonsGalleryScreenKt {
  /**
   * This has the same label as the build screen's back button, but it is a separate instance under
   * its own key.
   */
  internal val `lambda$869718856`: @Composable RowScope.() -> Unit = composableLambdaInstance(
    key = 869718856,
    tracked = false,
  ) @Composable { _: RowScope ->
    Text(text = "‹ Retour")
  } as @Composable RowScope.() -> Unit

  /**
   * Every lambda in this object takes a RowScope receiver, so it only fits slots typed with that
   * receiver.
   */
  internal val `lambda$-909699871`: @Composable RowScope.() -> Unit = composableLambdaInstance(
    key = -909699871,
    tracked = false,
  ) @Composable { _: RowScope ->
    Text(text = "Recentrer")
  } as @Composable RowScope.() -> Unit

  internal val `lambda$-191015275`: @Composable RowScope.() -> Unit = composableLambdaInstance(
    key = -191015275,
    tracked = false,
  ) @Composable { _: RowScope ->
    Text(text = "Lire la vidéo")
  } as @Composable RowScope.() -> Unit

  internal val `lambda$1504797693`: @Composable RowScope.() -> Unit = composableLambdaInstance(
    key = 1504797693,
    tracked = false,
  ) @Composable { _: RowScope ->
    Text(text = "Partager la photo")
  } as @Composable RowScope.() -> Unit
}
