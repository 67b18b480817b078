/*
 * Turns a list index into the content type that the supplied function picks for that travel step.
 */
package fr.raltero.vancorelife

class TripsScreenContentType(
	private val contentType: (TravelStep) -> Any?,
	private val items: List<TravelStep>,
) {
	operator fun invoke(index: Int): Any? = contentType(items[index])
}
