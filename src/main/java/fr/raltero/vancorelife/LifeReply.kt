/*
 * Serializable reply record listed inside LifeComment replies.
 */
package fr.raltero.vancorelife

import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding needs all four fields present.
 */
@Serializable
data class LifeReply(
    val id: Int,
    val name: String,
    val body: String,
    val date: String
)
