package app.drawable;

import android.graphics.drawable.Drawable;

import metadata.P_2;
import metadata.e0_2;
import m.c_2;

@e0_2(e0_2.a_2.LIBRARY_GROUP)
public class SizedDrawable extends c_2 {
  public final int width;
  public final int height;

  /**
   * Reported intrinsic size is the given width and height, whatever size the wrapped drawable has.
   */
  public SizedDrawable(@P_2 Drawable wrapped, int width, int height) {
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
