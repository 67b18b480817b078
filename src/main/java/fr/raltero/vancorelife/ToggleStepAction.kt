/*
 * Click callback that toggles one step's id in AppState.
 */
package fr.raltero.vancorelife

private class ToggleStepAction(private val state: AppState, private val step: TravelStep) : () -> Unit {
    override operator fun invoke() = state.toggleStep(step.id)
}
