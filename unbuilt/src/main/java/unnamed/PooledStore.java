package unnamed;

import android.view.WindowInsetsAnimation;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.ArrayList;
import java.util.List;

import kotlinx.serialization.KSerializer;

import lol.siag.link.core.subscribe.SubscriptionUserInfo;
import lol.siag.link.pitfall.SourceBook;
import lol.siag.link.pitfall.SourceEntry;

/**
 * The kind field decides what first and second hold: 1 is a file and a format, 7 is lower and
 * upper insets, and the offset methods treat them as text and segmenter.
 */
public final class PooledStore implements OffsetResolver {
    public final byte kind;
    public Object first;
    public Object second;

    public PooledStore(Object obj, Object obj2, byte b) {
        this.kind = b;
        this.first = obj;
        this.second = obj2;
    }

    public PooledStore(byte b) {
        this.kind = b;
        // Any other kind leaves both fields null.
        switch (b) {
            case 4:
                this.first = new TaggedKey((byte) 9);
                this.second = new rq0(16);
                return;
            case 6:
                this.first = new hv0(new Reference[16]);
                this.second = new ReferenceQueue();
                return;
            default:
                return;
        }
    }

    public PooledStore(File file) {
        this.kind = (byte) 1;
        this.first = file;
        this.second = fu.buildFormat(new LineFormatter((byte) 8));
    }

    public PooledStore(WindowInsetsAnimation.Bounds bounds) {
        this.kind = (byte) 7;
        this.first = InsetsValue.fromPlatform(bounds.getLowerBound());
        this.second = InsetsValue.fromPlatform(bounds.getUpperBound());
    }

    // Following boundary whose character is not whitespace
    @Override
    public int nextStart(int index) {
        do {
            index = ((TextSegmenter) this.second).following(index);
            if (index == -1) {
                return -1;
            }
        } while (Character.isWhitespace(((CharSequence) this.first).charAt(index)));
        return index;
    }

    // Preceding boundary whose previous character is not whitespace
    @Override
    public int previousEnd(int index) {
        do {
            index = ((TextSegmenter) this.second).preceding(index);
            if (index == -1) {
                return -1;
            }
        } while (Character.isWhitespace(((CharSequence) this.first).charAt(index - 1)));
        return index;
    }

    /**
     * Finds the preceding boundary whose character is not whitespace, or returns -1 if there is
     * none.
     */
    @Override
    public int previousStart(int index) {
        CharSequence charSequence = (CharSequence) this.first;
        while (true) {
            index = ((TextSegmenter) this.second).preceding(index);
            // A boundary at the text end has no character to test, so the search stops there.
            if (index == -1 || index == charSequence.length()) {
                break;
            } else if (!Character.isWhitespace(charSequence.charAt(index))) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Finds the following boundary whose previous character is not whitespace, or returns -1 if
     * there is none.
     */
    @Override
    public int nextEnd(int index) {
        while (true) {
            index = ((TextSegmenter) this.second).following(index);
            // Index 0 has no previous character to test, so the search stops there.
            if (index == -1 || index == 0) {
                break;
            } else if (!Character.isWhitespace(((CharSequence) this.first).charAt(index - 1))) {
                return index;
            }
        }
        return -1;
    }

    public final String toString() {
        switch (this.kind) {
            // Only kind 7 has its own form; every other kind uses Object.toString.
            case 7:
                return "Bounds{lower=" + ((InsetsValue) this.first) + " upper=" + ((InsetsValue) this.second) + "}";
            default:
                return super.toString();
        }
    }

    /**
     * Adds an entry for url and makes the new entry active, unless an entry with the same trimmed
     * url already exists.
     */
    public static MergeResult addSubscription(SourceBook book, String url, String name) {
        book.getClass();
        url.getClass();
        name.getClass();
        String trimmedUrl = wm1.trimmed(url).toString();
        List<SourceEntry> current = book.entries;
        if (current == null || !current.isEmpty()) {
            for (SourceEntry entry : current) {
                if (Equality.areEqual(entry.url, trimmedUrl)) {
                    // On a duplicate, the book comes back unchanged together with a message.
                    return new MergeResult(book, "\u8be5\u8ba2\u9605\u5df2\u6dfb\u52a0");
                }
            }
        }
        String id = fu.makeId(trimmedUrl);
        String finalName = name;
        // A blank name falls back to the host part of the url, and to a fixed name when the host
        // is blank too.
        if (wm1.isBlank(finalName)) {
            String host = wm1.substringBefore(wm1.substringAfter(trimmedUrl, "://"), '/');
            finalName = wm1.isBlank(host) ? "\u8ba2\u9605" : host;
        }
        List<SourceEntry> added = sj.plus(current, new SourceEntry(id, finalName, trimmedUrl, null, 0L, null, 248));
        return new MergeResult(new SourceBook(added, id), null);
    }

    /**
     * Inserts or replaces the entry for url and makes it active; an empty trimmed url returns the
     * book unchanged.
     */
    public static SourceBook upsertSubscription(SourceBook book, String url, String name, long timestamp, SubscriptionUserInfo usage) {
        book.getClass();
        List<SourceEntry> current = book.entries;
        url.getClass();
        name.getClass();
        String trimmedUrl = wm1.trimmed(url).toString();
        if (trimmedUrl.length() == 0) {
            return book;
        }
        SourceEntry existing = null;
        for (SourceEntry entry : current) {
            if (Equality.areEqual(entry.url, trimmedUrl)) {
                existing = entry;
                break;
            }
        }
        SourceEntry updatedEntry;
        // A new entry is named after the host, as in addSubscription, while the name argument goes
        // into a later field.
        if (existing == null) {
            String id = fu.makeId(trimmedUrl);
            String host = wm1.substringBefore(wm1.substringAfter(trimmedUrl, "://"), '/');
            String finalName = wm1.isBlank(host) ? "\u8ba2\u9605" : host;
            updatedEntry = new SourceEntry(id, finalName, trimmedUrl, name, timestamp, usage, 32);
        } else {
            // A null usage keeps the existing entry's usage rather than clearing it.
            if (usage == null) {
                usage = existing.usage;
            }
            updatedEntry = SourceEntry.copy(existing, null, name, timestamp, false, usage, 39);
        }

        // Drops every entry with this url, so any duplicates collapse into the single updated
        // entry.
        List<SourceEntry> filtered = new ArrayList();
        for (SourceEntry e : current) {
            if (!Equality.areEqual(e.url, trimmedUrl)) {
                filtered.add(e);
            }
        }

        List<SourceEntry> added = sj.plus(filtered, updatedEntry);
        return new SourceBook(added, updatedEntry.id);
    }

    /**
     * Removes every entry with entryId; if it was active, the first remaining entry becomes
     * active, or the empty string if none remain.
     */
    public static SourceBook removeSubscription(SourceBook book, String entryId) {
        book.getClass();
        String active = book.activeId;

        List<SourceEntry> filtered = new ArrayList();
        for (SourceEntry e : book.entries) {
            if (!Equality.areEqual(e.id, entryId)) {
                filtered.add(e);
            }
        }

        String newActive = active;
        if (Equality.areEqual(active, entryId)) {
            SourceEntry first = (SourceEntry) sj.firstOrNull(filtered);
            newActive = first != null ? first.id : null;
            if (newActive == null) {
                newActive = "";
            }
        }
        newActive.getClass();

        return new SourceBook(filtered, newActive);
    }

    /**
     * Renames the entries whose id matches and keeps all others as they are.
     */
    public static SourceBook renameSubscription(SourceBook book, String entryId, String newName) {
        book.getClass();
        entryId.getClass();
        newName.getClass();

        List<SourceEntry> updated = new ArrayList();
        for (SourceEntry e : book.entries) {
            if (Equality.areEqual(e.id, entryId)) {
                updated.add(SourceEntry.copy(e, newName, null, 0L, false, null, 253));
            } else {
                updated.add(e);
            }
        }
        return SourceBook.copy(book, updated, null, 2);
    }

    /**
     * A missing file, or any read or decode failure, gives an empty default book and reports no
     * error.
     */
    public SourceBook loadBook() {
        File file = (File) this.first;
        if (!file.isFile()) {
            return new SourceBook();
        }
        Object result = null;
        try {
            result = ((LogTagHolder) this.second).decode(ProxyHelper.readText(file), (KSerializer) SourceBook.Companion.serializer());
        } catch (Throwable error) {
            result = new Failure(error);
        }
        SourceBook defaultBook = new SourceBook();
        if (result instanceof Failure) {
            result = defaultBook;
        }
        return (SourceBook) result;
    }

    // Writes to a sibling temp file first, then moves it over the target; copies instead if the rename fails
    public void saveBook(SourceBook book) {
        book.getClass();
        File file = (File) this.first;
        File parentDir = file.getParentFile();
        if (parentDir != null) {
            parentDir.mkdirs();
        }
        // The temp file sits beside the target, so the rename stays within one directory.
        File tmpFile = new File(file.getParentFile(), file.getName() + ".tmp");
        String json = ((LogTagHolder) this.second).encode((KSerializer) SourceBook.Companion.serializer(), book);
        ProxyHelper.writeFileText(tmpFile, json);
        // renameTo can fail, for example on platforms where the target already exists; the
        // fallback rewrites the target directly and is not atomic.
        if (!tmpFile.renameTo(file)) {
            String tmpContent = ProxyHelper.readText(tmpFile);
            ProxyHelper.writeFileText(file, tmpContent);
            // The temp file is only deleted here, because a successful rename already consumes it.
            tmpFile.delete();
        }
    }
}
