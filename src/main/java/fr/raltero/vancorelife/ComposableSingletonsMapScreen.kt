package fr.raltero.vancorelife

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Mention de crédit OpenStreetMap.
 */
internal val osmCreditText: @Composable RowScope.() -> Unit = { Text(
                        "© OpenStreetMap",
                        style = MaterialTheme.typography.labelSmall,
                    ) }

/**
 * Texte du bouton de retour.
 */
internal val backButtonText: @Composable RowScope.() -> Unit = { Text("‹ Retour") }
