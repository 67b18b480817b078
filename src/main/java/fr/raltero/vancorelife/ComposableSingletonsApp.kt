/*
 * Holds fixed Compose content lambdas, each drawing one French label or one Material icon, as
 * properties of one object so callers share the same lambda instance instead of building a new
 * one. Lambdas with a RowScope receiver fit slots whose content runs inside a row, such as
 * Material 3 button content; the others fit plain composable slots.
 */
package fr.raltero.vancorelife

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Being an object, its lambdas are created once, on first access, and then reused, so each
 * recomposition receives the same reference.
 */
internal object ComposableSingletonsApp {
    val addressLabel: @Composable () -> Unit = {
        Text(text = "Adresse de votre instance")
    }
    val urlText: @Composable () -> Unit = {
        Text(text = "https://instance.example")
    }
    val continueButton: (@Composable RowScope.() -> Unit) = {
        Text(text = "Continuer")
    }
    val cancelButton: (@Composable RowScope.() -> Unit) = {
        Text(text = "Annuler")
    }
    val httpConnectionTitle: @Composable () -> Unit = {
        Text(text = "Connexion HTTP")
    }
    val httpWarningText: @Composable () -> Unit = {
        Text(text = "Cette adresse utilise une connexion non chiffrée. Continuer ?")
    }
    val homeIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Home, contentDescription = "Accueil")
    }
    val refreshIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Refresh, contentDescription = "Actualiser")
    }
    val settingsIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Settings, contentDescription = "Réglages")
    }
    val openSiteButton: (@Composable RowScope.() -> Unit) = {
        Text(text = "Ouvrir le site")
    }
    val privacyButton: (@Composable RowScope.() -> Unit) = {
        Text(text = "Confidentialité")
    }
    val changeInstanceButton: (@Composable RowScope.() -> Unit) = {
        Text(text = "Changer d’instance")
    }
    val changeButton: (@Composable RowScope.() -> Unit) = {
        Text(text = "Changer")
    }
    /**
     * Shows the same text as cancelButton but is a separate lambda, so either one can be edited
     * without changing the other.
     */
    val cancelChangeButton: (@Composable RowScope.() -> Unit) = {
        Text(text = "Annuler")
    }
    val changeInstanceTitle: @Composable () -> Unit = {
        Text(text = "Changer d’instance ?")
    }
    val changeInstanceMessage: @Composable () -> Unit = {
        Text(text = "Vos favoris restent associés à cette adresse.")
    }
}
