package app.ui

/** A callback that takes the clicked, focused or selected item. */
interface ChannelClickListener : (Any?) -> Unit
