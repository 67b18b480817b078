/*
 * Serializable holder of csrf, mine, reaction counts by key, comments and an optional message,
 * each defaulting to empty or null.
 */
package fr.raltero.vancorelife

import kotlinx.serialization.Serializable

@Serializable
data class LifeSocialState(
    val csrf: String = "",
    val mine: String = "",
    val reactions: Map<String, Int> = emptyMap(),
    val comments: List<LifeComment> = emptyList(),
    val message: String? = null
)
