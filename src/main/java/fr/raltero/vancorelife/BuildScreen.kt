/*
 * Shows the build updates from the state's feed as a list of cards, newest first, and can switch
 * in place to a full reading view of one update or to the detail of one photo. Two remembered
 * state values drive the switch: an open photo takes precedence over everything, then a selected
 * update, and otherwise the list is shown. Both views open photos through their album callbacks.
 * The detail view's previous and next buttons walk the same sorted list.
 */
package fr.raltero.vancorelife

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

@Composable
fun BuildScreen(state: AppState) {
    var selected by remember { mutableStateOf<BuildUpdate?>(null) }
    var photo by remember { mutableStateOf<GalleryPhoto?>(null) }
    // A null feed gives an empty list. Sorting by id descending puts the highest id first, and the
    // list is recomputed on each recomposition.
    val updates = state.feed?.builds.orEmpty().sortedWith(compareByDescending(BuildUpdate::id))
    val openPhoto = photo
    // The photo is checked before the selected update, so a photo opened from the reading view
    // covers it. Because selected is left untouched, closing the photo returns to whichever view
    // was underneath.
    if (openPhoto != null) {
        PhotoDetail(state, openPhoto) { photo = null }
        return
    }
    val open = selected
    if (open != null) {
        // The handler exists only while the reading view is composed, so system back leaves it for
        // the list.
        BackHandler { selected = null }
        LazyColumn(
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            item {
                TextButton(onClick = { selected = null }) { Text("‹  Retour") }
            }
            item {
                Text(open.title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineLarge)
                open.date?.let { Text(displayLifeDate(it), color = Vcl.moss) }
            }
            item {
                open.content?.let {
                    SelectionContainer { Text(it) }
                }
            }
            // The reading view uses a taller album than the 180 used by the list cards.
            item { PhotoAlbum(open.album(), height = 260) { photo = it } }
            item {
                // This finds the open update's position in the sorted list, which drives both
                // navigation buttons below.
                val index = updates.indexOfFirst { it.id == open.id }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top,
                ) {
                    // The list runs newest first, so index + 1 is the older update. With ids [9,
                    // 7, 4] and 7 open at index 1, Précédent opens 4 and Suivant opens 9. When 4
                    // is open at lastIndex 2, Précédent is disabled.
                    TextButton(
                        enabled = index < updates.lastIndex,
                        onClick = { selected = updates[index + 1] },
                    ) { Text("‹  Précédent") }
                    TextButton(
                        enabled = index > 0,
                        onClick = { selected = updates[index - 1] },
                    ) { Text("Suivant  ›") }
                }
            }
        }
    } else {
        LazyColumn(
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            if (updates.isEmpty()) {
                item { Text("Aucune information de chantier pour le moment.") }
            }
            // The id is used as the item key, so ids must be unique within the list, as LazyColumn
            // requires.
            items(updates, key = { it.id }) { update ->
                Card(shape = MaterialTheme.shapes.extraLarge) {
                    Column(
                        modifier = Modifier.padding(14.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        Text(update.title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
                        update.date?.let { Text(displayLifeDate(it), color = Vcl.moss) }
                        update.content?.let {
                            // The card shows only a three-line preview ending in an ellipsis. The
                            // full, selectable text appears in the reading view.
                            Text(
                                it,
                                maxLines = 3,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                        PhotoAlbum(update.album(), height = 180) { photo = it }
                        TextButton(onClick = { selected = update }) { Text("Lire l’actualité complète") }
                    }
                }
            }
        }
    }
}
