package fr.raltero.vancorelife

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BuildUpdate(
    val id: Int,
    val title: String,
    val content: String? = null,
    /** Date de l'update, optionnelle. */
    val date: String? = null,
    /** Photo principale de l'update, optionnelle. */
    @SerialName("image_url") val imageURL: String? = null,
    /** Photos supplémentaires si l'update a un album. */
    val photos: List<GalleryPhoto>? = null
) {
    /** Photos à afficher : album si présent, sinon imageURL seule, sinon vide. */
    fun album(): List<GalleryPhoto> {
        // An empty photos list counts as absent, so imageURL is used instead.
        photos?.takeIf { it.isNotEmpty() }?.let { return it }
        // The lone photo is built from the update's negated id (7 gives -7), title and date.
        imageURL?.let { url ->
            return listOf(GalleryPhoto(-id, title, null, url, date = date))
        }
        return emptyList()
    }
}
