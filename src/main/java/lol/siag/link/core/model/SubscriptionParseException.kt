/*
 * Subscription parse failure, catchable as an IllegalArgumentException.
 */
package lol.siag.link.core.model

class SubscriptionParseException(
    message: String,
) : IllegalArgumentException(message)
