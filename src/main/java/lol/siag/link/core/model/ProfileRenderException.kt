/*
 * Reports profile input that cannot be rendered, such as an ALLOW per-app plan with no other app.
 */
package lol.siag.link.core.model

class ProfileRenderException(message: String) : IllegalArgumentException(message)
