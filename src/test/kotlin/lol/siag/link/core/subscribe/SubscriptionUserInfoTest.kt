/*
 * Parses the subscription usage header into SubscriptionUserInfo. One test shows a full header
 * with a mixed-case key and the derived usedBytes; the other shows that each malformed part is
 * dropped alone while valid parts survive.
 */
package lol.siag.link.core.subscribe

import org.junit.Assert.assertEquals
import org.junit.Test

class SubscriptionUserInfoTest {
    @Test
    fun usageHeaderParses() {
        // Keys match case-insensitively (Download); usedBytes is upload plus download, 1024 + 2048
        // = 3072.
        val info = SubscriptionUserInfoCompanion.parse("upload=1024; Download=2048; total=10737418240; expire=1767225600")
        assertEquals(SubscriptionUserInfo(1024L, 2048L, 10737418240L, 1767225600L), info)
        assertEquals(3072L, info.usedBytes)
    }

    @Test
    fun malformedPartsAreDropped() {
        assertEquals(SubscriptionUserInfo(null, null, null, null), SubscriptionUserInfoCompanion.parse("  "))
        assertEquals(
            SubscriptionUserInfo(0L, null, null, null),
            SubscriptionUserInfoCompanion.parse("upload=0; download=lots; =5; total=0; expire=-3; junk"),
        )
    }
}
