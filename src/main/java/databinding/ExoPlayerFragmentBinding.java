/*
 * Gives typed access to the views of the exo_player_fragment layout. inflate builds the tree
 * without attaching it, adds it to the parent only when asked, then calls bind. bind passes the
 * root to the private constructor, which resolves every field through require. A layout missing
 * any of the seven child ids therefore fails at once rather than at first use. getRoot returns the
 * root cast to LinearLayout.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galridex.reader.R;
import com.galridex.reader.customviews.GraphyStyledPlayerView;

/**
 * Holds the views of exo_player_fragment: the player, its container, the watermarks, the audio
 * overlay, the watch-limit notice and the zoom label.
 */
public final class ExoPlayerFragmentBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final FrameLayout playerContainer;

  @NonNull
  public final GraphyStyledPlayerView playerView;

  @NonNull
  public final TextView watermarkText;

  @NonNull
  public final View audioOverlay;

  @NonNull
  public final View limitReachedLayout;

  @NonNull
  public final ComposeView staticWatermarkView;

  @NonNull
  public final TextView zoomPercentText;

  /**
   * Fields are filled in this order, so when several ids are missing the exception names the first
   * one in this list.
   */
  private ExoPlayerFragmentBinding(View root) {
    this.rootLayout = (LinearLayout) root;
    this.playerContainer = require(root, R.id.player_container);
    this.playerView = require(root, R.id.player_view);
    this.watermarkText = require(root, R.id.watermark_text);
    this.audioOverlay = require(root, R.id.audio_overlay);
    this.limitReachedLayout = require(root, R.id.limit_reached_layout);
    this.staticWatermarkView = require(root, R.id.static_watermark_view);
    this.zoomPercentText = require(root, R.id.zoom_percent_text);
  }

  /**
   * T is taken from the field being assigned, so one helper serves every view type.
   */
  private static <T extends View> T require(View root, int id) {
    T view = ViewBindings.findChildViewById(root, id);
    if (view == null) {
      // getResourceName turns the numeric id back into its package:type/entry name, so the message
      // says which view is missing.
      throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
    }
    return view;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static ExoPlayerFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params from it while attachment is left to the
    // next step.
    View root = inflater.inflate(R.layout.exo_player_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExoPlayerFragmentBinding bind(@NonNull View rootView) {
    return new ExoPlayerFragmentBinding(rootView);
  }
}
