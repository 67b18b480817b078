/*
 * A serializable latitude and longitude pair, used as each published route's points.
 */
package fr.raltero.vancorelife

import kotlinx.serialization.Serializable

@Serializable
data class RoutePoint(
    val latitude: Double,
    val longitude: Double,
)
