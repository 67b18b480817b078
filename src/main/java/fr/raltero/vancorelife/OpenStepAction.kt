package fr.raltero.vancorelife

import androidx.compose.runtime.MutableState

/**
 * Passes this step and detailState to tripsScreenLambda5.
 */
private class OpenStepAction(private val step: TravelStep, private val detailState: MutableState<TravelStep?>) : () -> Unit {
    override operator fun invoke() = tripsScreenLambda5(detailState, step)
}
