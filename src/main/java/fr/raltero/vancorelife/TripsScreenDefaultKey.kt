/*
 * Ignores whatever item it gets and always returns null as the key.
 */
package fr.raltero.vancorelife

object TripsScreenDefaultKey {
	operator fun invoke(item: Any?): Nothing? = null
}
