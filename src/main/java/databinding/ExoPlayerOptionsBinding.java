/*
 * Binds the exo_player_options layout: three text rows for captions, audio tracks and playback
 * settings under a LinearLayout root. inflate creates the tree, adds it to a parent if asked, and
 * passes it to bind. bind finds all three rows, checks them together and hands them to the
 * constructor.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galridex.reader.R;

/**
 * Holds the views of exo_player_options: the player's options sheet with its captions, audio
 * tracks and playback settings rows.
 */
public final class ExoPlayerOptionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView captionsOption;

  @NonNull
  public final TextView audioTracksOption;

  @NonNull
  public final TextView playbackSettingsOption;

  private ExoPlayerOptionsBinding(@NonNull LinearLayout rootView, @NonNull TextView captionsOption,
      @NonNull TextView audioTracksOption, @NonNull TextView playbackSettingsOption) {
    this.rootView = rootView;
    this.captionsOption = captionsOption;
    this.audioTracksOption = audioTracksOption;
    this.playbackSettingsOption = playbackSettingsOption;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExoPlayerOptionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached, with parent used only for layout params; addView follows only
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.exo_player_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExoPlayerOptionsBinding bind(@NonNull View rootView) {
    // All three lookups run before any check, so one exception covers every missing row. Its
    // message names the layout, not the id.
    TextView captions = ViewBindings.findChildViewById(rootView, R.id.captions_option);
    TextView audioTracks = ViewBindings.findChildViewById(rootView, R.id.audio_tracks_option);
    TextView playbackSettings = ViewBindings.findChildViewById(rootView, R.id.playback_settings_option);
    if (captions == null || audioTracks == null || playbackSettings == null) {
      throw new NullPointerException("Missing required view in layout exo_player_options");
    }
    // The cast assumes the root is a LinearLayout; bind on any other view throws
    // ClassCastException after the rows were found.
    return new ExoPlayerOptionsBinding((LinearLayout) rootView, captions, audioTracks, playbackSettings);
  }
}
