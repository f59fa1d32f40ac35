/*
 * Replacement span that draws nothing and reports zero width. getSize records the paint's font
 * metrics and marks the span laid out, and getFontMetrics and checkLaidOut depend on that.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

public final class PlaceholderSpan extends ReplacementSpan {
    public Paint.FontMetricsInt fontMetricsInt;
    public boolean laidOut;

    public final Paint.FontMetricsInt getFontMetrics() {
        Paint.FontMetricsInt fontMetricsInt = this.fontMetricsInt;
        if (fontMetricsInt != null) {
            return fontMetricsInt;
        }
        // Reached only when getSize has not stored metrics yet.
        Equality.throwUninitialized("fontMetrics");
        throw null;
    }

    public final int checkLaidOut() {
        if (!this.laidOut) {
            ArrayChecks.illegalState("PlaceholderSpan is not laid out yet.");
        }
        return 0;
    }

    @Override
    public final void draw(Canvas canvas, CharSequence charSequence, int i, int i2, float f, int i3, int i4, int i5, Paint paint) {
    }

    @Override
    public final int getSize(Paint paint, CharSequence charSequence, int i, int i2, Paint.FontMetricsInt fontMetricsInt) {
        this.laidOut = true;
        paint.getTextSize();
        this.fontMetricsInt = paint.getFontMetricsInt();
        // Requires descent to be greater than ascent, otherwise getSize throws; when the check
        // passes, the width comes from checkLaidOut, which returns 0.
        if (getFontMetrics().descent > getFontMetrics().ascent) {
            return checkLaidOut();
        }
        ArrayChecks.illegalArgument("Invalid fontMetrics: line height can not be negative.");
        throw null;
    }
}
