/*
 * Shows the comment section for one target given by kind and id, loading its shared state from the
 * server and sending reactions, comments, reports and blocks through the single request helper.
 * Each call posts to Api.social with the token from the last response, and the returned state
 * replaces everything shown. Reply target and report dialog are local choices that shape the next
 * request, and the loading flag keeps requests one at a time.
 */
package fr.raltero.vancorelife

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import java.util.concurrent.CancellationException

import kotlinx.coroutines.launch

@Composable
fun SocialBlock(app: AppState, kind: String, id: Int) {
    // Without a base URL nothing is rendered and no request is made.
    val base = app.baseUrl ?: return
    val scope = rememberCoroutineScope()
    // The state, error, loading flag and reply target are keyed on the target, so switching target
    // resets them; the name, draft and consent fields are not keyed and carry over.
    var state by remember(base, kind, id) { mutableStateOf<LifeSocialState?>(null) }
    var error by remember(base, kind, id) { mutableStateOf<String?>(null) }
    var loading by remember(base, kind, id) { mutableStateOf(false) }
    var name by remember { mutableStateOf("") }
    var body by remember { mutableStateOf("") }
    var consent by remember { mutableStateOf(false) }
    var replyTo by remember(base, kind, id) { mutableStateOf<LifeComment?>(null) }
    // This is not keyed, so an open report dialog stays open across a target switch.
    var reportComment by remember { mutableStateOf<LifeComment?>(null) }
    fun request(action: String? = null, fields: Map<String, String> = emptyMap()) {
        // Only one request runs at a time for a target; a tap while one is in flight is dropped, not
        // queued.
        if (loading) return
        loading = true
        error = null
        scope.launch {
            try {
                val values = fields.toMutableMap()
                // The token comes from the last server response; the first load sends an empty
                // token because state is still null.
                values["csrf"] = state?.csrf ?: ""
                // The whole response replaces the state, so counts, comments, the current reaction
                // and the next token all come from the server, not from local edits.
                state = Api.social(base, kind, id, action, values)
                // Only a successful comment clears the draft and reply target; if the call throws,
                // the draft stays for another try.
                if (action == "comment") {
                    body = ""
                    replyTo = null
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that leaving the screen stops the coroutine instead
                // of showing an error message.
                throw e
            } catch (e: Exception) {
                error = e.message ?: "Échanges indisponibles."
            } finally {
                // Runs on success, failure and cancellation alike, so the buttons are never left
                // disabled.
                loading = false
            }
        }
    }
    // Performs the initial load, with no action, each time the target changes.
    LaunchedEffect(base, kind, id) { request() }
    VCard {
        Text("Commentaires", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        error?.let { message ->
            Text(message, color = MaterialTheme.colorScheme.error)
            // Retry appears only before any state has loaded; after that, the error sits above
            // content that is still usable.
            if (state == null) TextButton(onClick = { request() }, enabled = !loading, content = retryButtonText)
        }
        state?.let { social ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                listOf("heart" to "❤️", "laugh" to "😄", "wow" to "🤩").forEach { (key, emoji) ->
                    AssistChip(
                        onClick = { request("reaction", mapOf("reaction" to if (social.mine == key) "" else key)) },
                        label = { Text("$emoji ${social.reactions[key] ?: 0}") },
                        enabled = !loading
                    )
                }
            }
            replyTo?.let { reply ->
                Row {
                    Text("Réponse à ${reply.name}", modifier = Modifier.weight(1f))
                    TextButton(onClick = { replyTo = null }, content = cancelButtonText)
                }
            }
            // Input longer than 60 characters is rejected whole, so a paste that would pass the
            // limit leaves the field unchanged; the body follows the same rule at 1500.
            OutlinedTextField(name, { if (it.length <= 60) name = it }, modifier = Modifier.fillMaxWidth(), label = firstNameLabel, singleLine = true)
            OutlinedTextField(body, { if (it.length <= 1500) body = it }, modifier = Modifier.fillMaxWidth(), label = { Text(if (replyTo == null) "Votre commentaire" else "Votre réponse") }, maxLines = 7, minLines = 3)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(consent, { consent = it })
                Text("Je publie un message respectueux.", style = MaterialTheme.typography.bodySmall)
            }
            Text("Votre prénom et votre message seront publics.", style = MaterialTheme.typography.bodySmall)
            // Name and body are trimmed before sending, and parent_id is added only while a reply
            // target is set; the enabled check uses isNotBlank, so a whitespace-only field can
            // never be sent empty after trimming.
            Button(onClick = {
                val fields = mutableMapOf("name" to name.trim(), "body" to body.trim(), "accepted" to "1")
                replyTo?.let { fields["parent_id"] = it.id.toString() }
                request("comment", fields)
            }, enabled = !loading && consent && name.isNotBlank() && body.isNotBlank()) {
                Text(if (replyTo == null) "Publier le commentaire" else "Envoyer la réponse")
            }
            social.message?.takeIf { it.isNotBlank() }?.let { Text(it) }
            social.comments.forEach { comment ->
                HorizontalDivider()
                Text(comment.name, fontWeight = FontWeight.Bold)
                Text(comment.date, style = MaterialTheme.typography.bodySmall)
                Text(comment.body)
                val replies = comment.replies.orEmpty()
                // The single reply text is shown only when the replies list is null or empty, so a
                // comment never shows both.
                if (replies.isEmpty()) comment.reply?.takeIf { it.isNotBlank() }?.let { Text("Réponse des voyageurs : $it", color = Vcl.moss) }
                replies.forEach { reply ->
                    Column(modifier = Modifier.padding(start = 14.dp)) {
                        Text("${reply.name} · ${reply.date}", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodySmall)
                        Text(reply.body)
                    }
                }
                Row {
                    // Choosing a reply target also clears any draft already typed.
                    TextButton(onClick = { replyTo = comment; body = "" }, content = replyButtonText)
                    TextButton(onClick = { reportComment = comment }, content = optionsButtonText)
                }
            }
        }
        if (loading) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
    }
    reportComment?.let { comment ->
        AlertDialog(
            onDismissRequest = { reportComment = null },
            title = { Text("Commentaire de ${comment.name}") },
            text = commentActionPromptText,
            confirmButton = { TextButton(onClick = { request("report", mapOf("comment_id" to comment.id.toString())); reportComment = null }, content = reportButtonText) },
            dismissButton = {
                Row {
                    // Blocking sends the comment's author value, not its id or display name.
                    TextButton(onClick = { request("block", mapOf("author" to comment.author)); reportComment = null }, content = hideAuthorButtonText)
                    TextButton(onClick = { reportComment = null }, content = cancelActionText)
                }
            }
        )
    }
}
