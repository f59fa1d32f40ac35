/*
 * A text context-menu item that pairs the key passed to its superclass with a TextClassification,
 * an index and an icon.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.textclassifier.TextClassification;

public final class TextContextMenuTextClassificationItem extends TextContextMenuItem {
    public final TextClassification textClassification;
    public final int index;
    public final Drawable icon;

    public TextContextMenuTextClassificationItem(Object obj, TextClassification textClassification, int index, Drawable drawable) {
        super(obj);
        this.textClassification = textClassification;
        this.index = index;
        this.icon = drawable;
    }

    @Override
    public final String toString() {
        // key is inherited from TextContextMenuItem and comes from the constructor's first
        // argument.
        return "TextContextMenuTextClassificationItem(key=" + key + ", textClassification=" + this.textClassification + ", index=" + this.index + ", icon=" + this.icon + ")";
    }
}
