package fr.raltero.vancorelife

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Élément de la galerie (photo, éventuellement avec une vidéo). */
@Serializable
data class GalleryPhoto(
    val id: Int,
    val title: String? = null,
    val caption: String? = null,
    @SerialName("image_url") val imageURL: String,
    @SerialName("original_url") val originalURL: String? = null,
    @SerialName("video_url") val videoURL: String? = null,
    val width: Int? = null,
    val height: Int? = null,
    val date: String? = null,
)
