/*
 * Paints a translucent rounded capsule with an AGSL RuntimeShader, which it reaches through
 * reflection so the constructor throws when that class is unavailable. The constructor compiles
 * the shader and sets the colour, rim and streak uniforms once. onBoundsChange supplies the size
 * and the clamped corner radius. draw fills the bounds with the shaded paint, but only on
 * hardware-accelerated canvases.
 */
package com.dalratia.dialer.app.list;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import java.lang.reflect.Method;

public class LiquidGlassDrawable extends Drawable {

    /**
     * Computes a signed distance to a centred rounded rectangle and anti-aliases coverage over 1.5
     * px on each side of the edge. It brightens a rim band just inside the edge, a vertical sheen
     * fading from top to bottom, and a Gaussian streak along the diagonal. The output is
     * premultiplied, since rgb is multiplied by a.
     */
    private static final String AGSL =
            "uniform float2 uSize;\n"
            + "uniform float uRadius;\n"
            + "uniform float3 uBase;\n"
            + "uniform float uBaseA;\n"
            + "uniform float uRim;\n"
            + "uniform float uStreak;\n"
            + "float sdRoundRect(float2 p, float2 hs, float r) {\n"
            + "  float2 q = abs(p) - (hs - r);\n"
            + "  return length(max(q, 0.0)) + min(max(q.x, q.y), 0.0) - r;\n"
            + "}\n"
            + "half4 main(float2 coord) {\n"
            + "  float2 hs = uSize * 0.5;\n"
            + "  float2 p = coord - hs;\n"
            + "  float d = sdRoundRect(p, hs, uRadius);\n"
            + "  float aa = 1.5;\n"
            + "  float inside = 1.0 - smoothstep(-aa, aa, d);\n"
            + "  if (inside <= 0.0) { return half4(0.0); }\n"
            + "  float rim = smoothstep(-9.0, -0.5, d);\n"
            + "  rim = pow(rim, 1.4);\n"
            + "  float ny = clamp(coord.y / uSize.y, 0.0, 1.0);\n"
            + "  float sheen = 1.0 - ny;\n"
            + "  float diag = (coord.x + coord.y) / (uSize.x + uSize.y);\n"
            + "  float streak = exp(-pow((diag - 0.32) * 4.5, 2.0));\n"
            + "  float lightAmt = rim * 0.7 * uRim + sheen * 0.14 + streak * 0.16 * uStreak;\n"
            + "  half3 rgb = uBase + half3(lightAmt);\n"
            + "  float a = clamp(uBaseA + rim * 0.4 * uRim + sheen * 0.05 + streak * 0.09 * uStreak,\n"
            + "                  0.0, 1.0) * inside;\n"
            + "  return half4(rgb * a, a);\n"
            + "}\n";

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Object runtimeShader;
    /**
     * setFloatUniform2 holds the (String, float) overload and setFloatUniform3 the (String, float,
     * float) one.
     */
    private final Method setFloatUniform2;
    private final Method setFloatUniform3;
    private final float radiusPx;

    public LiquidGlassDrawable(float radiusPx, float baseR, float baseG, float baseB,
            float baseAlpha, float rim, float streak) throws Exception {
        this.radiusPx = radiusPx;
        Class<?> shaderClass = Class.forName("android.graphics.RuntimeShader");
        runtimeShader = shaderClass.getConstructor(String.class).newInstance(AGSL);
        setFloatUniform2 = shaderClass.getMethod("setFloatUniform",
                String.class, float.class);
        setFloatUniform3 = shaderClass.getMethod("setFloatUniform",
                String.class, float.class, float.class);
        // The three-float overload is needed only for uBase, so it is looked up and used once.
        shaderClass.getMethod("setFloatUniform",
                String.class, float.class, float.class, float.class)
                .invoke(runtimeShader, "uBase", baseR, baseG, baseB);
        setFloatUniform2.invoke(runtimeShader, "uBaseA", baseAlpha);
        setFloatUniform2.invoke(runtimeShader, "uRim", rim);
        setFloatUniform2.invoke(runtimeShader, "uStreak", streak);
        paint.setShader((Shader) runtimeShader);
    }

    @Override
    public void onBoundsChange(@NonNull Rect bounds) {
        super.onBoundsChange(bounds);
        float width = bounds.width();
        float height = bounds.height();
        // Empty bounds are skipped, and the uniforms keep their earlier values.
        if (width <= 0 || height <= 0) {
            return;
        }
        try {
            setFloatUniform3.invoke(runtimeShader, "uSize", width, height);
            // The radius is capped at half the shorter side. For example, 72 px on a 200x100
            // bounds gives 50, which makes fully round ends.
            setFloatUniform2.invoke(runtimeShader, "uRadius",
                    Math.min(radiusPx, Math.min(width, height) / 2f));
        } catch (ReflectiveOperationException ignored) {
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        // Runtime shaders need a hardware canvas, so nothing is drawn on a software one.
        if (bounds.width() <= 0 || bounds.height() <= 0 || !canvas.isHardwareAccelerated()) {
            return;
        }
        canvas.save();
        // Moving the origin to the bounds' corner makes the shader's coord start at 0,0, which
        // matches its uSize math.
        canvas.translate(bounds.left, bounds.top);
        canvas.drawRect(0, 0, bounds.width(), bounds.height(), paint);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
