/*
 * Function object that ignores its argument and always returns null.
 */
package fr.raltero.vancorelife

object TripDetailNullKey : (Any?) -> Nothing? {
    override operator fun invoke(it: Any?) = null
}
