package fr.raltero.vancorelife

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Lambdas composables partagées de l'écran galerie.
 */
internal object ComposableSingletonsGalleryScreenKt {
  /**
   * This has the same label as the build screen's back button, but it is a separate instance.
   */
  internal val backButton: @Composable RowScope.() -> Unit = {
    Text(text = "‹ Retour")
  }

  /**
   * Every lambda in this object takes a RowScope receiver, so it only fits slots typed with that
   * receiver.
   */
  internal val recenterButton: @Composable RowScope.() -> Unit = {
    Text(text = "Recentrer")
  }

  internal val playVideoButton: @Composable RowScope.() -> Unit = {
    Text(text = "Lire la vidéo")
  }

  internal val sharePhotoButton: @Composable RowScope.() -> Unit = {
    Text(text = "Partager la photo")
  }
}
