/*
 * A single-method callback, so Kotlin lambdas can implement it.
 */
package app.ui

/** Takes the value chosen in a dialog. */
fun interface DialogCallback {
    fun invoke(value: String)
}
