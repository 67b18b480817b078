package fr.raltero.vancorelife

// Resolves the content type of the item at a given list index.
class TripDetailTypeAt(private val contentType: (Any) -> Any, private val items: List<Any>) : (Any?) -> Any? {
    /**
     * The index arrives boxed; a non-Number throws ClassCastException, and an out-of-range index
     * throws from items.
     */
    override operator fun invoke(index: Any?) = invoke((index as Number).toInt())

    operator fun invoke(i: Int) = contentType(items[i])
}
