/*
 * Keeps a list of subscription entries, each with an id, name, URL and usage info, plus the id of
 * the active one, and stores it as JSON in one file. The static methods only transform data: each
 * takes a SourceBook and returns a new one, or a Pair with a message, without touching the file.
 * Callers load with loadBook, apply one of them, then write the result with saveBook. Add and
 * upsert match entries by trimmed URL, while remove and rename match by id. The two Object fields
 * hold the file and the Json instance, and loadBook and saveBook cast them back.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.Result;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonKt;

import lol.siag.link.core.subscribe.SubscriptionUserInfo;
import lol.siag.link.pitfall.SourceBook;
import lol.siag.link.pitfall.SourceEntry;

public final class PooledStore {
    public final byte kind;
    /**
     * Holds the backing File, read back as a File by loadBook and saveBook.
     */
    public Object first;
    /**
     * Holds the Json instance built in the constructor, used for both encoding and decoding.
     */
    public Object second;

    public PooledStore(File file) {
        this.kind = (byte) 1;
        this.first = file;
        // Builds a Json that starts from Json.Default's settings and is adjusted by the
        // LineFormatter passed as the builder action.
        this.second = JsonKt.Json(Json.Default, new LineFormatter((byte) 8));
    }

    /**
     * Returns the same book paired with a message when the URL is already present; otherwise
     * returns a new book with the entry appended and made active, paired with null.
     */
    public static Pair<SourceBook, String> addSubscription(SourceBook book, String url, String name) {
        book.getClass();
        url.getClass();
        name.getClass();
        String trimmedUrl = StringsKt.trim((CharSequence) url).toString();
        List<SourceEntry> current = book.entries;
        if (current == null || !current.isEmpty()) {
            for (SourceEntry entry : current) {
                if (Intrinsics.areEqual(entry.url, trimmedUrl)) {
                    return new Pair(book, "\u8be5\u8ba2\u9605\u5df2\u6dfb\u52a0");
                }
            }
        }
        String id = SourceIds.makeId(trimmedUrl);
        String finalName = name;
        if (StringsKt.isBlank(finalName)) {
            String afterScheme = StringsKt.substringAfter(trimmedUrl, "://", trimmedUrl);
            String host = StringsKt.substringBefore(afterScheme, '/', afterScheme);
            finalName = StringsKt.isBlank(host) ? "\u8ba2\u9605" : host;
        }
        List<SourceEntry> added = CollectionsKt.plus((java.util.Collection) current, new SourceEntry(id, finalName, trimmedUrl, null, 0L, null, 248));
        return new Pair(new SourceBook(added, id), null);
    }

    /**
     * Inserts or replaces the entry for the trimmed URL and makes it active; an empty trimmed URL
     * returns the book as it was.
     */
    public static SourceBook upsertSubscription(SourceBook book, String url, String name, long timestamp, SubscriptionUserInfo usage) {
        book.getClass();
        List<SourceEntry> current = book.entries;
        url.getClass();
        name.getClass();
        String trimmedUrl = StringsKt.trim((CharSequence) url).toString();
        if (trimmedUrl.length() == 0) {
            return book;
        }
        SourceEntry existing = null;
        for (SourceEntry entry : current) {
            if (Intrinsics.areEqual(entry.url, trimmedUrl)) {
                existing = entry;
                break;
            }
        }
        SourceEntry updatedEntry;
        if (existing == null) {
            String id = SourceIds.makeId(trimmedUrl);
            String afterScheme = StringsKt.substringAfter(trimmedUrl, "://", trimmedUrl);
            String host = StringsKt.substringBefore(afterScheme, '/', afterScheme);
            String finalName = StringsKt.isBlank(host) ? "\u8ba2\u9605" : host;
            // The display name of a new entry comes from the host, as in addSubscription, while
            // the name argument goes to the constructor's fourth parameter.
            updatedEntry = new SourceEntry(id, finalName, trimmedUrl, name, timestamp, usage, 32);
        } else {
            // A null usage keeps the existing entry's usage, so an update without usage info does
            // not erase it.
            if (usage == null) {
                usage = existing.usage;
            }
            updatedEntry = SourceEntry.copy$default(existing, null, name, timestamp, false, usage, 39);
        }

        // Every entry with this URL is dropped and the updated one is appended, so an upserted
        // entry always ends up last in the list.
        List<SourceEntry> filtered = new ArrayList();
        for (SourceEntry e : current) {
            if (!Intrinsics.areEqual(e.url, trimmedUrl)) {
                filtered.add(e);
            }
        }

        List<SourceEntry> added = CollectionsKt.plus((java.util.Collection) filtered, updatedEntry);
        return new SourceBook(added, updatedEntry.id);
    }

    /**
     * Drops each entry whose id equals entryId. If the active entry was dropped, the first
     * remaining entry becomes active, or "" when none remain; for example [a,b,c] with b active
     * becomes [a,c] with a active.
     */
    public static SourceBook removeSubscription(SourceBook book, String entryId) {
        book.getClass();
        String active = book.activeId;

        List<SourceEntry> filtered = new ArrayList();
        for (SourceEntry e : book.entries) {
            if (!Intrinsics.areEqual(e.id, entryId)) {
                filtered.add(e);
            }
        }

        String newActive = active;
        if (Intrinsics.areEqual(active, entryId)) {
            SourceEntry first = CollectionsKt.firstOrNull(filtered);
            newActive = first != null ? first.id : null;
            if (newActive == null) {
                newActive = "";
            }
        }
        newActive.getClass();

        return new SourceBook(filtered, newActive);
    }

    public static SourceBook renameSubscription(SourceBook book, String entryId, String newName) {
        book.getClass();
        entryId.getClass();
        newName.getClass();

        // Only entries with a matching id are replaced by renamed copies, and an unknown id leaves
        // every entry as it was.
        List<SourceEntry> updated = new ArrayList();
        for (SourceEntry e : book.entries) {
            if (Intrinsics.areEqual(e.id, entryId)) {
                updated.add(SourceEntry.copy$default(e, newName, null, 0L, false, null, 253));
            } else {
                updated.add(e);
            }
        }
        return SourceBook.copy$default(book, updated, null, 2);
    }

    public SourceBook loadBook() {
        File file = (File) this.first;
        // A missing path or a directory yields an empty book without any read attempt.
        if (!file.isFile()) {
            return new SourceBook();
        }
        Object result = null;
        try {
            result = ((Json) this.second).decodeFromString(SourceBook.Companion.serializer(), FilesKt.readText(file, Charsets.UTF_8));
        } catch (Throwable error) {
            result = new Result.Failure(error);
        }
        SourceBook defaultBook = new SourceBook();
        if (result instanceof Result.Failure) {
            result = defaultBook;
        }
        return (SourceBook) result;
    }

    // Writes to a sibling temp file first, then moves it over the target; copies instead if the rename fails
    public void saveBook(SourceBook book) {
        book.getClass();
        File file = (File) this.first;
        File parentDir = file.getParentFile();
        // getParentFile is null for a bare file name, and in that case there is no directory to
        // create.
        if (parentDir != null) {
            parentDir.mkdirs();
        }
        // The temp file sits beside the target, so renameTo moves it within the same directory.
        File tmpFile = new File(file.getParentFile(), file.getName() + ".tmp");
        String json = ((Json) this.second).encodeToString(SourceBook.Companion.serializer(), book);
        FilesKt.writeText(tmpFile, json, Charsets.UTF_8);
        if (!tmpFile.renameTo(file)) {
            String tmpContent = FilesKt.readText(tmpFile, Charsets.UTF_8);
            FilesKt.writeText(file, tmpContent, Charsets.UTF_8);
            // Removes the temp file after its text has been copied into the target.
            tmpFile.delete();
        }
    }
}
