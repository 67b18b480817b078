package fr.raltero.vancorelife

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Lambdas composables partagées de l'écran d'aménagement.
 */
internal object ComposableSingletonsBuildScreenKt {
  /**
   * Each value is built once when the object loads, so every use gets the same lambda instance
   * across recompositions; the bodies capture nothing and read no state.
   */
  internal val backButton: @Composable RowScope.() -> Unit = {
    Text(text = "‹ Retour")
  }

  internal val previousButton: @Composable RowScope.() -> Unit = {
    Text(text = "Précédent")
  }

  internal val nextButton: @Composable RowScope.() -> Unit = {
    Text(text = "Suivant")
  }

  internal val emptyListText: @Composable LazyItemScope.() -> Unit = {
    Text(text = "Aucune publication d’aménagement.")
  }

  internal val readMoreButton: @Composable RowScope.() -> Unit = {
    Text(text = "Lire la suite")
  }
}
