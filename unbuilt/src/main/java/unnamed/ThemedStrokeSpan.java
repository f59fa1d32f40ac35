/*
 * Applies a fill or stroke style to the TextPaint each time the text's appearance is updated. A
 * FillStyle switches the paint to FILL; a StrokeStyle sets STROKE with its width, miter, join and
 * cap and clears any path effect.
 */
package unnamed;

import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

public final class ThemedStrokeSpan extends CharacterStyle implements UpdateAppearance {
   public final ImageUtils style;

   public ThemedStrokeSpan(ImageUtils style) {
      this.style = style;
   }

   @Override
   public final void updateDrawState(TextPaint tp) {
      if (tp != null) {
         ImageUtils currentStyle = this.style;
         if (Equality.areEqual(currentStyle, FillStyle.INSTANCE)) {
            tp.setStyle(Paint.Style.FILL);
         } else if (currentStyle instanceof StrokeStyle) {
            tp.setStyle(Paint.Style.STROKE);
            StrokeStyle stroke = (StrokeStyle) currentStyle;
            tp.setStrokeWidth(stroke.width);
            tp.setStrokeMiter(stroke.miter);
            int join = stroke.join;
            // Join codes 0, 1 and 2 map to MITER, ROUND and BEVEL, and cap codes 0, 1 and 2 to
            // BUTT, ROUND and SQUARE; any other code falls back to MITER or BUTT.
            tp.setStrokeJoin(join == 0 ? Paint.Join.MITER : (join == 1 ? Paint.Join.ROUND : (join == 2 ? Paint.Join.BEVEL : Paint.Join.MITER)));
            int cap = stroke.cap;
            tp.setStrokeCap(cap == 0 ? Paint.Cap.BUTT : (cap == 1 ? Paint.Cap.ROUND : (cap == 2 ? Paint.Cap.SQUARE : Paint.Cap.BUTT)));
            tp.setPathEffect(null);
         } else {
            ErrorReporter.unreachable();
         }
      }
   }
}
