/*
 * Turns a list index into the key that the supplied function derives from that travel step.
 */
package fr.raltero.vancorelife

class TripsScreenItemKey(
	private val key: (TravelStep) -> Any,
	private val items: List<TravelStep>,
) {
	operator fun invoke(index: Int): Any = key(items[index])
}
