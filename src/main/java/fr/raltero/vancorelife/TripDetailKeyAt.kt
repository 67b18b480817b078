package fr.raltero.vancorelife

// Resolves the key of the item at a given list index.
class TripDetailKeyAt(private val key: (Any) -> Any, private val items: List<Any>) : (Any?) -> Any? {
    /**
     * The index arrives boxed; a non-Number throws ClassCastException, and an out-of-range index
     * throws from items.
     */
    override operator fun invoke(index: Any?) = invoke((index as Number).toInt())

    operator fun invoke(i: Int) = key(items[i])
}
