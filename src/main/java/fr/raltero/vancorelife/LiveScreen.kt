/*
 * Shows a scrollable screen of the latest telemetry carried by an AppState, read once per
 * composition from state.feed. A header shows whether the state is offline; then either a
 * placeholder or four rows of paired metric cards appear, each value passed through formatNum with
 * its unit suffix. The last item holds a refresh button that calls state.refresh() and, when
 * present, the time the readings were taken.
 */
package fr.raltero.vancorelife

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun LiveScreen(state: AppState) {
    // Null when either feed or its telemetry is null, so this one check decides between the
    // placeholder and the eight cards.
    val telemetry = state.feed?.telemetry
    LazyColumn(
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item {
            Text("Direct", style = MaterialTheme.typography.headlineLarge, fontWeight = FontWeight.Bold)
            // The offline flag picks both the label and its colour, so the two always agree.
            Text(
                if (state.offline) "HORS LIGNE" else "DERNIÈRES MESURES",
                color = if (state.offline) MaterialTheme.colorScheme.error else Vcl.moss,
                fontWeight = FontWeight.Bold,
            )
        }

        if (telemetry == null) {
            item {
                Text("Aucune mesure disponible")
            }
        } else {
            item {
                // Both cards get weight 1f, so they split the row width equally after the 10 dp
                // gap.
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    MetricCard("Batterie", formatNum(telemetry.batteryPercent, " %"), Modifier.weight(1f))
                    MetricCard("Tension", formatNum(telemetry.batteryVoltage, " V"), Modifier.weight(1f))
                }
            }
            item {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    MetricCard("Solaire", formatNum(telemetry.solarWatts, " W"), Modifier.weight(1f))
                    MetricCard("Consommation", formatNum(telemetry.consumptionWatts, " W"), Modifier.weight(1f))
                }
            }
            item {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    MetricCard("Intérieur", formatNum(telemetry.temperatureInside, " °C"), Modifier.weight(1f))
                    MetricCard("Humidité", formatNum(telemetry.humidity, " %"), Modifier.weight(1f))
                }
            }
            item {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    MetricCard("Pression", formatNum(telemetry.pressureHPa, " hPa"), Modifier.weight(1f))
                    MetricCard("Eau propre", formatNum(telemetry.cleanWater, " %"), Modifier.weight(1f))
                }
            }
        }

        // The button sits outside the telemetry branch, so a refresh can still be asked for when
        // no readings exist.
        item {
            Button(onClick = { state.refresh() }, modifier = Modifier.fillMaxWidth()) {
                Text("Actualiser")
            }
            // The timestamp line is skipped when telemetry or its updatedAt is null.
            telemetry?.updatedAt?.let {
                Text("Mesures du ${displayLifeTime(it)}", style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

@Composable
private fun MetricCard(title: String, value: String, modifier: Modifier) {
    Card(modifier = modifier) {
        Column(Modifier.padding(15.dp)) {
            Text(value, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
            Text(title, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
