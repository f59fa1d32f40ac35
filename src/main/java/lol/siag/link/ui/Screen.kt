/*
 * Enumerates three screen identifiers: HOME, PER_APP and IP_LOOKUP.
 */
package lol.siag.link.ui

enum class Screen { HOME, PER_APP, IP_LOOKUP }
