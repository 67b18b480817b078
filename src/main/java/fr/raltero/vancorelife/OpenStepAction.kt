package fr.raltero.vancorelife

import androidx.compose.runtime.MutableState

/**
 * Passes this step and detailState to openStep.
 */
private class OpenStepAction(private val step: TravelStep, private val detailState: MutableState<TravelStep?>) : () -> Unit {
    override operator fun invoke() = openStep(detailState, step)
}
