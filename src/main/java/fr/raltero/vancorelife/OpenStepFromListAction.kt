package fr.raltero.vancorelife

import androidx.compose.runtime.MutableState

/**
 * Same body as OpenStepAction: passes step and detailState to openStep.
 */
private class OpenStepFromListAction(private val step: TravelStep, private val detailState: MutableState<TravelStep?>) : () -> Unit {
    override operator fun invoke() = openStep(detailState, step)
}
