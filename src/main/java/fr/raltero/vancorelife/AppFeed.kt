/*
 * Serializable container for a feed's top-level fields: a generated-at string, telemetry, the
 * latest build, and lists of builds, steps, routes and photos.
 */
package fr.raltero.vancorelife

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so keys missing from the input decode as null or an empty list;
 * two keys use snake_case names on the wire.
 */
@Serializable
data class AppFeed(
    @SerialName("generated_at") val generatedAt: String? = null,
    val telemetry: Telemetry? = null,
    @SerialName("latest_build") val latestBuild: BuildUpdate? = null,
    val builds: List<BuildUpdate> = emptyList(),
    val steps: List<TravelStep> = emptyList(),
    val routes: List<PublishedRoute> = emptyList(),
    val photos: List<GalleryPhoto> = emptyList(),
)
