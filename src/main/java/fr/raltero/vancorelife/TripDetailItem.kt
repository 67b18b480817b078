/*
 * Looks up the route at lazy-list index i and shows it as an OutlinedButton whose remembered click
 * handler hands that route to selectRoute.
 */
package fr.raltero.vancorelife

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

// One full-width button per published route; clicking it selects that route.
class TripDetailItem(private val items: List<PublishedRoute>, private val routeState: MutableState<PublishedRoute?>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // Throws if i is outside items.
        val route = items[i]
        // Keyed on route only, so the handler is rebuilt when this index's route changes.
        val onClick = remember(route) { RouteSelectAction(route, routeState) }
        OutlinedButton(
            onClick = onClick,
            modifier = Modifier.fillMaxWidth(),
            content = ComposableSingletonsTripsScreen.replayRouteButton,
        )
    }
}
