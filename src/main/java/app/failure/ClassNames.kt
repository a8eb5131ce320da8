/*
 * Names any object by its runtime class, without the package prefix.
 */
package app.failure

internal object ClassNames {
    /**
     * The simple name of the object's own class, so a subclass gives its own name.
     */
    fun simpleName(value: Any): String = value.javaClass.simpleName
}
