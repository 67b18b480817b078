package fr.raltero.vancorelife

import androidx.compose.runtime.MutableState

/**
 * Picker callback that passes the chosen photo and photoState to pickPhoto.
 */
private class PhotoPickAction(private val photoState: MutableState<GalleryPhoto?>) : (GalleryPhoto) -> Unit {
    override operator fun invoke(it: GalleryPhoto) = pickPhoto(photoState, it)
}
