package fr.raltero.vancorelife

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Texte affiché quand aucune télémétrie n'est disponible.
 */
internal val emptyTelemetryText: @Composable ColumnScope.() -> Unit = { Text(text = "Aucune télémétrie disponible.") }

/**
 * Carte de la liste affichée quand aucune télémétrie n'est disponible.
 */
internal val emptyTelemetryCard: @Composable LazyItemScope.() -> Unit = { VCard(emptyTelemetryText) }

/**
 * Texte du bouton de rafraîchissement.
 */
internal val refreshButtonText: @Composable RowScope.() -> Unit = { Text(text = "Actualiser") }
