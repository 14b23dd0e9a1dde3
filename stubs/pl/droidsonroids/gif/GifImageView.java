/*
 * Stand-in for android-gif-drawable's GifImageView, whose native library can't load under
 * Robolectric: a plain ImageView with the constructors layouts need.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A GIF given as its image shows no animation here, while the library's GifImageView plays it.
 */
public class GifImageView extends ImageView {
    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
