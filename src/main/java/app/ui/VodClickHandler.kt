package app.ui

/** A callback that takes the clicked VodStream. */
interface VodClickHandler : (Any?) -> Unit
