/*
 * Builds a source book with PooledStore.addSubscription, a pure function that returns the new book
 * paired with an error message or null. The book is then saved to a file in a not-yet-existing
 * folder and loaded back through a new store, and a repeated URL is refused without a new book.
 */
package lol.siag.link.pitfall

import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import unnamed.PooledStore

class SourceBookTest {
    @Test
    fun bookWithTwoEntriesRoundTripsAndADuplicateUrlIsRefused() {
        val file = File(Files.createTempDirectory("files").toFile(), "siaglink/sources.json")
        val store = PooledStore(file)
        // The URL is trimmed and a blank name falls back to the URL's host, a.example.
        val first = PooledStore.addSubscription(store.loadBook(), " https://a.example/sub ", "")
        assertNull(first.second)
        val second = PooledStore.addSubscription(first.first, "https://b.example/sub", "B")
        val book = second.first
        assertEquals(listOf("a.example", "B"), book.entries.map { it.name })
        // The entry added last becomes the active one.
        assertEquals(book.entries[1].id, book.activeId)

        store.saveBook(book)
        // saveBook creates the missing siaglink folder before writing.
        assertTrue(file.isFile)
        assertEquals(book, PooledStore(file).loadBook())

        val again = PooledStore.addSubscription(book, "https://a.example/sub", "again")
        // A duplicate returns the very same book instance and the message "该订阅已添加" (already
        // added).
        assertSame(book, again.first)
        assertEquals("该订阅已添加", again.second)
    }
}
