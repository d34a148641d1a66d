package faraday.utils

/** Kinds of media that Dart and native code exchange; the ordinal is what Dart sees. */
enum class FaradayMediaType { IMAGE, VIDEO, PDF }
