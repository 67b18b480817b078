/*
 * Serializable comment record that can carry a list of LifeReply entries.
 */
package fr.raltero.vancorelife

import kotlinx.serialization.Serializable

/**
 * Defaults let decoded input omit reply, author and replies.
 */
@Serializable
data class LifeComment(
    val id: Int,
    val name: String,
    val body: String,
    val reply: String? = null,
    val date: String,
    val author: String = "",
    val replies: List<LifeReply>? = null
)
