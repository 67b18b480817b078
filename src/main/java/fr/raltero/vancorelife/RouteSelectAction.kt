package fr.raltero.vancorelife

import androidx.compose.runtime.MutableState

/**
 * Click handler bound to one route; passes it and routeState to selectRoute.
 */
internal class RouteSelectAction(private val route: PublishedRoute, private val routeState: MutableState<PublishedRoute?>) : () -> Unit {
    override operator fun invoke() = selectRoute(routeState, route)
}
