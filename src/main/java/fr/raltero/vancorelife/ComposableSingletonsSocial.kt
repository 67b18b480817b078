package fr.raltero.vancorelife

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Texte du bouton pour réessayer.
 */
internal val retryButtonText: @Composable RowScope.() -> Unit = { Text("Réessayer") }

/**
 * Texte du bouton d'annulation.
 */
internal val cancelButtonText: @Composable RowScope.() -> Unit = { Text("Annuler") }

/**
 * Label du champ de saisie du prénom.
 */
internal val firstNameLabel: @Composable () -> Unit = { Text("Votre prénom") }

/**
 * Texte du bouton de réponse à un commentaire.
 */
internal val replyButtonText: @Composable RowScope.() -> Unit = { Text("Répondre") }

/**
 * Texte du bouton d'options pour un commentaire.
 */
internal val optionsButtonText: @Composable RowScope.() -> Unit = { Text("Options") }

/**
 * Texte du bouton de signalement d'un commentaire.
 */
internal val reportButtonText: @Composable RowScope.() -> Unit = { Text("Signaler") }

/**
 * Texte du bouton pour masquer un auteur.
 */
internal val hideAuthorButtonText: @Composable RowScope.() -> Unit = { Text("Masquer l’auteur") }

/**
 * Texte du bouton d'annulation des actions sur un commentaire.
 */
internal val cancelActionText: @Composable RowScope.() -> Unit = { Text("Annuler") }

/**
 * Texte de description des actions sur un commentaire.
 */
internal val commentActionPromptText: @Composable () -> Unit = { Text("Choisissez une action pour ce commentaire.") }
