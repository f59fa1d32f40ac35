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

}
