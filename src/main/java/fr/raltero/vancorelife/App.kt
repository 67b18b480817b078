/*
 * Shows either a connection form or the main app shell, depending on whether AppState reports a
 * configured instance. The connection form collects a site address, asks for confirmation when the
 * normalized address uses plain http, and launches AppState.connect in a coroutine tied to the
 * composition. Once configured, MainShell is keyed on the base URL and keeps three saveable
 * navigation flags: home, selected section and settings. The back handler, top bar, bottom bar and
 * home screen callback all change these flags, with settings taking precedence over home and home
 * over the selected section. The settings screen stores a per-instance notification flag and a set
 * of already seen items in shared preferences, and reschedules NewsWorker after each change;
 * openUrl hands only http and https links to the system.
 */
package fr.raltero.vancorelife

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Map
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.Sensors
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// ===========================================================================
//  Racine — ConnectionScreen (pas d'instance) ou MainShell
// ===========================================================================

@Composable
fun VanCoreLifeApp(state: AppState) {
    // Until the state is configured, only the connection form is composed, so no shell state
    // exists yet.
    if (!state.configured) {
        ConnectionScreen(state)
    } else {
        // Keying on baseUrl throws away everything remembered inside MainShell when the instance
        // changes, including the rememberSaveable flags. A new instance therefore starts on home,
        // with TRIPS selected and settings closed.
        key(state.baseUrl) { MainShell(state) }
    }
}

/**
 * The typed address survives configuration changes through rememberSaveable, but the HTTP warning
 * flag uses plain remember, so an open warning dialog is lost on activity recreation.
 */
@Composable
private fun ConnectionScreen(state: AppState) {
    var address by rememberSaveable { mutableStateOf("") }
    // Coroutines launched from this scope are cancelled if the connection form leaves the
    // composition.
    val scope = rememberCoroutineScope()
    var showHttpAlert by remember { mutableStateOf(false) }

    // Modifier order matters here: the background is drawn before the insets are applied, so the
    // blue fills behind the system bars. The safe drawing and IME padding come before scrolling,
    // so the content stays clear of the bars and the keyboard. The 24dp padding is applied inside
    // the scrollable area.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Vcl.blue)
            .safeDrawingPadding()
            .imePadding()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        contentAlignment = Alignment.Center
    ) {
        // widthIn followed by fillMaxWidth makes the column span the screen on phones but stop at
        // 480dp on wider screens.
        Column(
            modifier = Modifier.widthIn(max = 480.dp).fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(R.mipmap.ic_launcher),
                contentDescription = null,
                modifier = Modifier.size(114.dp)
            )
            Text(
                "VanCore Life",
                color = Color.White,
                fontSize = 32.sp,
                fontWeight = FontWeight.Bold
            )

            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = MaterialTheme.shapes.extraLarge
            ) {
                Column(
                    modifier = Modifier.padding(20.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    OutlinedTextField(
                        value = address,
                        onValueChange = { address = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Adresse du site") },
                        placeholder = { Text("https://vancore.example") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
                        singleLine = true
                    )
                    // The same AppState error also appears in the shell, so an error left over
                    // from a failed connect shows here under the field.
                    state.error?.let {
                        Text(it, color = MaterialTheme.colorScheme.error)
                    }
                    Button(
                        onClick = {
                            if (Api.normalizeBase(address)?.startsWith("http://") == true) {
                                showHttpAlert = true
                            } else connect(scope, state, address)
                        },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !state.loading && address.isNotBlank()
                    ) {
                        // While loading, a small spinner and a progress label replace the button
                        // text.
                        if (state.loading) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(18.dp),
                                strokeWidth = 2.dp
                            )
                            Spacer(Modifier.width(8.dp))
                            Text("Connexion…")
                        } else {
                            Text("Se connecter")
                        }
                    }
                }
            }

            Text(
                "Raltero",
                color = Color.White.copy(alpha = 0.7f)
            )
        }
    }

    // Confirming closes the dialog and connects with the address exactly as typed. Cancelling only
    // closes it, so the field keeps its text for editing.
    if (showHttpAlert) {
        AlertDialog(
            onDismissRequest = { showHttpAlert = false },
            title = { Text("Connexion non sécurisée") },
            text = { Text("Cette adresse n'est pas sécurisée.") },
            confirmButton = {
                TextButton(onClick = { showHttpAlert = false; connect(scope, state, address) }) {
                    Text("Continuer")
                }
            },
            dismissButton = {
                TextButton(onClick = { showHttpAlert = false }) { Text("Annuler") }
            }
        )
    }
}

/**
 * Launches without awaiting the result; the form follows progress and failures through
 * state.loading and state.error.
 */
private fun connect(scope: CoroutineScope, state: AppState, address: String) {
    scope.launch { state.connect(address) }
}

/**
 * Content precedence is settings first, then home, then the selected section. The title text uses
 * the same order. The home icon clears settings and shows home, and refresh is disabled while
 * state.loading is true.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun MainShell(state: AppState) {
    // The defaults open on the home screen, with TRIPS preselected for the first time a section is
    // shown.
    var showHome by rememberSaveable { mutableStateOf(true) }
    var selection by rememberSaveable { mutableStateOf(Section.TRIPS) }
    var showSettings by rememberSaveable { mutableStateOf(false) }

    // Bouton retour système : ferme les réglages ou revient à l'accueil plutôt que de quitter l'app.
    BackHandler(enabled = !showHome || showSettings) {
        // The handler is enabled only while settings is open or a section is shown. For example,
        // on Map with settings open, the first back closes settings, the second shows home, and
        // then the handler turns off so the system back leaves the app.
        if (showSettings) showSettings = false else showHome = true
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        when {
                            // This order must match the content `when` below, or the title would
                            // name a screen that is not shown.
                            showSettings -> "Réglages"
                            showHome -> "VanCore Life"
                            else -> selection.label
                        },
                        maxLines = 1
                    )
                },
                navigationIcon = {
                    IconButton(onClick = { showSettings = false; showHome = true }, content = ComposableSingletonsApp.homeIcon)
                },
                actions = {
                    IconButton(onClick = { state.refresh() }, enabled = !state.loading, content = ComposableSingletonsApp.refreshIcon)
                    IconButton(onClick = { showSettings = !showSettings }, content = ComposableSingletonsApp.settingsIcon)
                }
            )
        },
        bottomBar = {
            // Ouvrir un onglet quitte l'accueil et les réglages.
            BottomBar(if (!showHome && !showSettings) selection else null) {
                // Choosing a tab clears both flags. While home or settings is visible, the bar
                // receives null and highlights no tab.
                selection = it
                showHome = false
                showSettings = false
            }
        },
        containerColor = Vcl.paper
    ) { padding ->
        Column(Modifier.padding(padding)) {
            // The progress bar sits above the content, so any refresh or load shows without hiding
            // the current screen.
            if (state.loading) {
                LinearProgressIndicator(Modifier.fillMaxWidth())
            }
            state.error?.let {
                Text(
                    it,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // weight(1f) gives the screen the height left after the optional progress bar and
            // error line.
            Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                when {
                    showSettings -> SettingsScreen(state)
                    // This branch is reached only when settings is closed, so the home screen's
                    // pick needs to clear only showHome.
                    showHome -> HomeScreen(state) {
                        selection = it
                        showHome = false
                    }
                    else -> when (selection) {
                        // This `when` is exhaustive over Section, so adding a section requires
                        // adding a screen here.
                        Section.BUILD -> BuildScreen(state)
                        Section.GALLERY -> GalleryScreen(state)
                        Section.TRIPS -> TripsScreen(state)
                        Section.MAP -> MapScreen(state)
                        Section.LIVE -> LiveScreen(state)
                    }
                }
            }
        }
    }
}

/**
 * Tabs follow the declaration order of Section.entries, and the icon `when` must also cover each
 * section.
 */
@Composable
private fun BottomBar(selection: Section?, onSelect: (Section) -> Unit) {
    NavigationBar(containerColor = Vcl.blue) {
        Section.entries.forEach { section ->
            NavigationBarItem(
                selected = section == selection,
                onClick = { onSelect(section) },
                icon = {
                    val image = when (section) {
                        Section.BUILD -> Icons.Filled.Build
                        Section.TRIPS -> Icons.Filled.MenuBook
                        Section.MAP -> Icons.Filled.Map
                        Section.GALLERY -> Icons.Filled.PhotoLibrary
                        Section.LIVE -> Icons.Filled.Sensors
                    }
                    Icon(image, contentDescription = null)
                },
                label = { Text(section.label, fontSize = 10.sp, maxLines = 1) },
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = Color.White,
                    selectedTextColor = Color.White,
                    indicatorColor = Color.White.copy(alpha = 0.2f),
                    unselectedIconColor = Color.White.copy(alpha = 0.8f),
                    unselectedTextColor = Color.White.copy(alpha = 0.8f)
                )
            )
        }
    }
}

/**
 * Notification preferences are keyed by the instance URL, so each instance has its own switch
 * state and seen set.
 */
@Composable
private fun SettingsScreen(state: AppState) {
    val ctx = LocalContext.current
    // Without a base URL the screen renders nothing, since every preference key depends on it.
    val base = state.baseUrl ?: return
    val prefs = remember { ctx.getSharedPreferences("vancorelife", Context.MODE_PRIVATE) }
    // Plain remember is enough because MainShell is recreated whenever baseUrl changes.
    var notifOn by remember { mutableStateOf(prefs.getBoolean("notify.$base", false)) }
    var confirmDelete by remember { mutableStateOf(false) }

    // The permission result becomes the switch state and is persisted. When permission is granted,
    // the seen set is seeded from the current feed, so items that already exist do not trigger
    // notifications. NewsWorker.schedule is called whether or not permission was granted.
    val permission = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        notifOn = granted
        prefs.edit().putBoolean("notify.$base", granted).apply()
        if (granted) {
            // Amorce les éléments « déjà vus ».
            state.feed?.let { prefs.edit().putStringSet("notify.seen.$base", NewsWorker.stamps(it)).apply() }
        }
        NewsWorker.schedule(ctx)
    }

    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        VCard {
            Text("Instance actuelle", fontWeight = FontWeight.Bold)
            Text(base)
            TextButton(onClick = { openUrl(ctx, base) }) {
                Text("Ouvrir")
            }
        }

        VCard {
            Text(
                "Notifications",
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleLarge
            )
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("Recevoir les nouveautés", modifier = Modifier.weight(1f))
                // On Android 13 and later, turning the switch on goes through the
                // POST_NOTIFICATIONS runtime request, and the callback above applies the result.
                // Turning it off, or any change on older versions, writes the preference directly.
                Switch(
                    checked = notifOn,
                    onCheckedChange = { on ->
                        if (on && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            permission.launch(android.Manifest.permission.POST_NOTIFICATIONS)
                        } else {
                            notifOn = on
                            prefs.edit().putBoolean("notify.$base", on).apply()
                            // The seen set is refreshed only when turning notifications on and a
                            // feed is loaded; with a null feed it is left as it was.
                            if (on) state.feed?.let { prefs.edit().putStringSet("notify.seen.$base", NewsWorker.stamps(it)).apply() }
                            NewsWorker.schedule(ctx)
                        }
                    })
            }
            Text(
                "Vérification périodique. Android peut espacer les notifications pour économiser la batterie.",
                style = MaterialTheme.typography.bodySmall
            )
        }

        VCard {
            Text("VanCore Life", fontWeight = FontWeight.Bold)
            Text("Android · 1.1 (4)\nRaltero")
            // openUrl accepts a null URL, so the result of state.page is passed through without a
            // check.
            TextButton(onClick = { openUrl(ctx, state.page("/pages/life-confidentialite.php")) }) {
                Text("Confidentialité")
            }
        }

        OutlinedButton(onClick = { confirmDelete = true }, modifier = Modifier.fillMaxWidth()) {
            Text("Supprimer la connexion")
        }
    }

    // The dialog closes before disconnect is called. Whatever disconnect changes in the state then
    // decides what the root composable shows.
    if (confirmDelete) {
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            title = { Text("Déconnexion") },
            text = { Text("Revenir à l'écran de connexion ?") },
            confirmButton = {
                TextButton(onClick = {
                    confirmDelete = false
                    state.disconnect()
                }) { Text("Oui") }
            },
            dismissButton = { TextButton(onClick = { confirmDelete = false }) { Text("Non") } }
        )
    }
}

fun openUrl(ctx: Context, url: String?) {
    url ?: return
    val uri = runCatching { Uri.parse(url) }.getOrNull() ?: return
    if (uri.scheme !in setOf("http", "https")) return
    runCatching {
        ctx.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }.onFailure {
        Toast.makeText(ctx, "Aucune application disponible pour ouvrir ce lien.", Toast.LENGTH_SHORT).show()
    }
}
