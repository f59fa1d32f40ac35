/*
 * Declares callbacks for start, flush, clear and release, for copying between KeyContexts, for
 * setting a clip, and for drawing glyph runs and layers.
 */
package unnamed;

public interface PaintListener {
    void clear();

    void copyFrom(KeyContext other, KeyContext dst);

    void drawGlyphs(KeyContext glyphRunNode, GlyphBlob blob, KeyHandlerJob baseline, PaintStyle paint);

    void flush();

    void release();

    void setClip(Rect2 rect);

    void start();

    void drawLayer(KeyContext layerId, TaskScope coroutineScope, TextRecord record, TextSpan textRange, Rect2 rect, Rect2 topLeft);
}
