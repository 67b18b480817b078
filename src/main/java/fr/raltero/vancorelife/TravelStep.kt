/*
 * Holds one travel step decoded from snake_case JSON keys, with every field but id and title
 * optional, and builds a photo album and a French stay-date label from it.
 */
package fr.raltero.vancorelife

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TravelStep(
    val id: Int,
    @SerialName("trip_id") val tripID: Int? = null,
    @SerialName("trip_title") val tripTitle: String? = null,
    val title: String,
    val subtitle: String? = null,
    val content: String? = null,
    val date: String? = null,
    @SerialName("start_date") val startDate: String? = null,
    @SerialName("end_date") val endDate: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    @SerialName("altitude_m") val altitudeM: Double? = null,
    @SerialName("image_url") val imageURL: String? = null,
    val photos: List<GalleryPhoto>? = null
) {
    /**
     * Returns the gallery photos only when the list exists and is non-empty, so an empty gallery
     * also falls through to the cover image.
     */
    fun album(): List<GalleryPhoto> {
        photos?.takeIf { it.isNotEmpty() }?.let { return it }
        // Without a gallery, fall back to the single cover image as a one-photo album
        return imageURL?.let { listOf(GalleryPhoto(id, title, null, it, date = date)) } ?: emptyList()
    }

    fun stayDateLabel(): String? {
        // Takes startDate if it parses, otherwise date; with neither parseable there is no label.
        val start = listOfNotNull(startDate, date).firstOrNull { parseLifeDate(it) != null }
            ?: return null
        val result = endDate?.takeIf { parseLifeDate(it) != null }
        // A range appears only when endDate parses and falls strictly after start; an equal or
        // earlier end shows just the start date.
        return if (result != null && parseLifeDate(result)!!.isAfter(parseLifeDate(start))) "Du ${displayLifeDate(start)} au ${displayLifeDate(result)}"
        else displayLifeDate(start)
    }
}
