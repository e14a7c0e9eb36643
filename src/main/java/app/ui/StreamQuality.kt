package app.ui

/** A live channel's quality; StallRecovery relies on this order. */
enum class StreamQuality { SD, HD, FHD, HEVC }
