/*
 * Caches one shader per size. applyTo rebuilds it through the subclass's createShader only when
 * the size changes. It then pushes color, shader and alpha onto the draw scope, writing each one
 * only if it differs.
 */
package unnamed;

import android.graphics.Paint;
import android.graphics.Shader;

public abstract class ShaderBrush extends Cache {
    /**
     * Null until the first non-empty size arrives, and reset to null when an empty size arrives.
     */
    public ShaderHolder shaderHolder;
    // two packed NaN floats: no size cached yet
    public long lastSize = 9205357640488583168L;

    @Override
    public final void applyTo(float alpha, long size, DrawScope drawScope) {
        ShaderHolder shaderHolder = this.shaderHolder;
        if (shaderHolder == null || !FloatMath.same(this.lastSize, size)) {
            // An empty size drops the cache, so the paint gets a null shader and the next
            // non-empty size builds a new one.
            if (FloatMath.isEmpty(size)) {
                this.shaderHolder = null;
                this.lastSize = 9205357640488583168L;
                shaderHolder = null;
            } else {
                shaderHolder = this.shaderHolder;
                if (shaderHolder == null) {
                    shaderHolder = new ShaderHolder((byte) 6, false);
                    this.shaderHolder = shaderHolder;
                }
                shaderHolder.shader = createShader(size);
                this.shaderHolder = shaderHolder;
                this.lastSize = size;
            }
        }
        long currentColor = drawScope.getColor();
        long targetColor = ColorValues.defaultColor;
        if (!ColorUtils.same(currentColor, targetColor)) {
            drawScope.setColor(targetColor);
        }
        if (!Equality.areEqual((Shader) drawScope.shader, shaderHolder != null ? (Shader) shaderHolder.shader : null)) {
            drawScope.setShader(shaderHolder != null ? (Shader) shaderHolder.shader : null);
        }
        // Alpha is compared by exact float equality against the paint's 0–255 value divided by
        // 255. An alpha of 0.5 never equals 127/255 or 128/255, so that value is written on every
        // call.
        if (((Paint) drawScope.paint).getAlpha() / 255.0f == alpha) {
            return;
        }
        drawScope.setAlpha(alpha);
    }

    public abstract Shader createShader(long size);
}
