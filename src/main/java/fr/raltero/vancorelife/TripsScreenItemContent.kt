/*
 * Draws one travel-step card for a lazy list from an index into items. The card shows the photo
 * album, an optional date label, the title, a three-line text preview, a notes button and a toggle
 * icon. Taps only write into the shared states: a photo goes into photoState, and the step goes
 * into detailState. Whatever observes those states does the actual showing. The icon calls
 * state.toggleStep, but its look comes from ids, which is fixed when the instance is built.
 */
package fr.raltero.vancorelife

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Done
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

class TripsScreenItemContent(
	private val items: List<TravelStep>,
	private val photoState: MutableState<GalleryPhoto?>,
	private val detailState: MutableState<TravelStep?>,
	private val state: AppState,
	private val ids: Set<Int>,
) {
	@Composable
	operator fun invoke(
		scope: LazyItemScope,
		idx: Int,
	) {
		// The caller must pass an index below items.size, or this lookup throws.
		val step = items[idx]
		Card(
			shape = MaterialTheme.shapes.extraLarge,
		) {
			Column(
				modifier = Modifier.padding(14.dp),
				verticalArrangement = Arrangement.spacedBy(10.dp),
			) {
				PhotoAlbum(
					step.album(),
					height = 190,
					onPhoto = { photoState.value = it },
				)
				Column(
					modifier = Modifier
						.fillMaxWidth()
						.clickable { detailState.value = step },
					verticalArrangement = Arrangement.spacedBy(7.dp),
				) {
					// When stayDateLabel returns null, no label is drawn and the title comes
					// first.
					step.stayDateLabel()
						?.let {
							Text(
								it,
								color = Vcl.moss,
								fontWeight = FontWeight.Bold,
							)
						}
					Text(step.title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
					step.content?.let {
						Text(
							// Collapse runs of whitespace into single spaces for the preview
							text = it.replace(Regex("\\s+"), " "),
							maxLines = 3,
							overflow = TextOverflow.Ellipsis,
						)
					}
				}
				Row(
					verticalAlignment = Alignment.Top,
					modifier = Modifier.fillMaxWidth(),
					horizontalArrangement = Arrangement.SpaceBetween,
				) {
					TextButton(
						onClick = { detailState.value = step },
						content = {
							Text("Notes du voyage")
						},
					)
					IconButton(onClick = { state.toggleStep(step.id) }) {
						// A step counts as selected only while its id is in ids, and then it gets
						// a moss-tinted check mark.
						if (step.id in ids) {
							Icon(
								Icons.Rounded.Done,
								null,
								tint = Vcl.moss,
							)
						} else
							Icon(Icons.Rounded.Add, null)
					}
				}
			}
		}
	}
}
