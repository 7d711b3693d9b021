/*
 * Drives a 3D turn with a Camera rotated about the Y axis, pivoting on the view centre stored in
 * initialize, and swaps the two views' visibility at the midpoint. Call reverse() before starting
 * to turn back the other way.
 */
package anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/** Turns a card over about its vertical axis: the face turns away, and half-way the back takes its place (reverse() flips back). */
public class FlipAnimation extends Animation {
    private final Camera camera = new Camera();
    private View fromView, toView;
    private float centerX, centerY;
    private boolean forward = true;

    public FlipAnimation(View fromView, View toView) {
        this.fromView = fromView;
        this.toView = toView;
        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    public void reverse() {
        forward = false;
        View swap = toView;
        toView = fromView;
        fromView = swap;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        centerX = width / 2f;
        centerY = height / 2f;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The expression reduces to 180 × interpolatedTime degrees; for example, 0.25 gives 45.
        float degrees = (float) (Math.PI * interpolatedTime * 180.0 / Math.PI);
        if (interpolatedTime >= 0.5f) {
            // From the midpoint the angle runs from -90 back to 0 (0.75 gives 135 − 180 = −45), so
            // the incoming view appears edge-on and turns flat while the outgoing one is hidden.
            degrees -= 180f;
            fromView.setVisibility(View.GONE);
            toView.setVisibility(View.VISIBLE);
        }
        if (forward) degrees = -degrees;
        Matrix matrix = t.getMatrix();
        camera.save();
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // Shifting to the origin before the rotation and back after it makes the turn pivot on the
        // view's centre instead of its top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
