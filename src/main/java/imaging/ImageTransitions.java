package imaging;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

/**
 * The transition the app's Glide image loads use when an image arrives.
 */
public final class ImageTransitions {

    private ImageTransitions() {
    }

    /** Cross-fades from the placeholder to the loaded image. */
    public static DrawableTransitionOptions defaultTransition() {
        return DrawableTransitionOptions.withCrossFade();
    }
}
