/*
 * Renders the app's home page as a vertically scrolling list of cards built from an AppState. Each
 * card reads an optional part of state.feed and shows its details only when they are present. Each
 * card also has a button that reports a Section through onSelect, so the caller decides where to
 * navigate. The refresh and disconnect actions are instead bound directly to the state's own
 * methods. The private Metric helper lays out one telemetry reading inside the on-board card.
 */
package fr.raltero.vancorelife

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun HomeScreen(state: AppState, onSelect: (Section) -> Unit) {
    LazyColumn(
        Modifier.fillMaxSize().padding(horizontal = 16.dp),
        contentPadding = PaddingValues(top = 16.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item {
            Text("VanCore Life", fontSize = 35.sp, fontWeight = FontWeight.Bold)
            Text(state.instanceName, color = Vcl.moss, fontWeight = FontWeight.SemiBold)
            // The chip appears only while state.offline is true, and its click handler does
            // nothing, so it acts as a status label.
            if (state.offline) AssistChip(onClick = {}, label = { Text("Cache local") })
        }
        item {
            // This is null when there is no feed or no latest build, and the let block below is
            // then skipped, leaving only the heading and the button.
            val build = state.feed?.latestBuild
            VCard {
                Text("Aménagement", fontSize = 21.sp, fontWeight = FontWeight.Bold)
                build?.let { build ->
                    RemotePhoto(build.imageURL, height = 170)
                    Text(build.title, fontWeight = FontWeight.Bold)
                    // A missing date yields an empty line rather than removing the Text.
                    Text(build.date?.let(::displayLifeDate).orEmpty())
                }
                Button(onClick = { onSelect(Section.BUILD) }) {
                    Text("Voir l’aménagement")
                }
            }
        }
        item {
            // Only the first step is previewed, and a null feed, null steps or an empty list all
            // give null here.
            val step = state.feed?.steps?.firstOrNull()
            VCard {
                Text("Carnet de voyage", fontSize = 21.sp, fontWeight = FontWeight.Bold)
                step?.let { step ->
                    RemotePhoto(step.imageURL, height = 170)
                    Text(step.title, fontWeight = FontWeight.Bold)
                    Text(step.stayDateLabel().orEmpty())
                }
                Button(onClick = { onSelect(Section.TRIPS) }) {
                    Text("Voir les étapes")
                }
            }
        }
        item {
            val telemetry = state.feed?.telemetry
            VCard {
                Text("À bord", fontSize = 21.sp, fontWeight = FontWeight.Bold)
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                    // Telemetry may be null, so each reading passes a nullable value with its unit
                    // suffix to formatNum.
                    Metric("Batterie", formatNum(telemetry?.batteryPercent, " %"))
                    Metric("Solaire", formatNum(telemetry?.solarWatts, " W"))
                    Metric("Intérieur", formatNum(telemetry?.temperatureInside, " °C"))
                }
                Button(onClick = { onSelect(Section.LIVE) }) {
                    Text("Tableau de bord")
                }
            }
        }
        item {
            // These are bound references, so the taps call refresh and disconnect on this same
            // state instance.
            Button(onClick = state::refresh, modifier = Modifier.fillMaxWidth()) {
                Text("Rafraîchir")
            }
            TextButton(onClick = state::disconnect, modifier = Modifier.fillMaxWidth()) {
                Text("Changer de van")
            }
        }
    }
}

@Composable
private fun Metric(label: String, value: String) {
    Column {
        Text(value, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Text(label, style = MaterialTheme.typography.bodySmall)
    }
}
