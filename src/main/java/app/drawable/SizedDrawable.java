/*
 * Wraps another drawable and reports the width and height given at construction as its intrinsic
 * size, so layouts measure it at that size while drawing is left to the wrapped drawable.
 */
package app.drawable;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.appcompat.graphics.drawable.DrawableWrapperCompat;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class SizedDrawable extends DrawableWrapperCompat {
  public final int width;
  public final int height;

  public SizedDrawable(@NonNull Drawable wrapped, int width, int height) {
    super(wrapped);
    this.width = width;
    this.height = height;
  }

  @Override
  public int getIntrinsicWidth() {
    return width;
  }

  @Override
  public int getIntrinsicHeight() {

    return height;
  }
}
