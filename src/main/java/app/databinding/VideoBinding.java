/*
 * Binds an inflated video tree: a FrameLayout root holding a thumbnail and a play button. inflate
 * inflates the layout without attaching, adds it to the parent when asked, and hands the root to
 * bind. bind looks up both images before building the binding.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galridex.reader.R;

/**
 * Holds the views of the video layout: a media page's thumbnail and its play button.
 */
public final class VideoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView thumbnail;

  @NonNull
  public final ImageView playButton;

  private VideoBinding(@NonNull FrameLayout rootView, @NonNull ImageView thumbnail, @NonNull ImageView playButton) {
    this.rootView = rootView;
    this.thumbnail = thumbnail;
    this.playButton = playButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing true for attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoBinding bind(@NonNull View rootView) {
    // Both lookups run before any check, and one message covers either child being absent.
    ImageView thumbnail = ViewBindings.findChildViewById(rootView, R.id.thumbnail);
    ImageView playButton = ViewBindings.findChildViewById(rootView, R.id.play_button);
    if (thumbnail == null || playButton == null) {
      throw new NullPointerException("Missing required view in layout video");
    }
    // The root must be a FrameLayout, or this cast throws ClassCastException.
    return new VideoBinding((FrameLayout) rootView, thumbnail, playButton);
  }
}
