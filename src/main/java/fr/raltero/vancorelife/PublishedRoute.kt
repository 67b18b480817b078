package fr.raltero.vancorelife

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// ---- Routes publiées ----

@Serializable
data class PublishedRoute(
    val id: Int,
    @SerialName("step_id") val stepID: Int,
    val title: String,
    val points: List<RoutePoint> = emptyList(),
)
