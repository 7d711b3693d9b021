// Stand-in for ExoPlayer's IMA server-side ad insertion (ImaServerSideAdInsertionMediaSource, which
// the build's ExoPlayer 2.14 and its absent IMA extension lack): called members only. Streams are
// played by the content media source factory, with no ads stitched in; the loader's state is kept
// across player rebuilds as the real one's is.
package com.google.android.exoplayer2.ext.ima;

import android.content.Context;
import android.os.Bundle;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManagerProvider;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceFactory;
import com.google.android.exoplayer2.ui.AdViewProvider;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;

import java.util.ArrayList;

/**
 * Unlike the IMA extension, whose factory has the IMA service build a stream with ads stitched in,
 * this stub hands every media item and every setting straight to the content media source factory,
 * so no ad ever plays; the ads loader and its builder ignore the context, view provider and player
 * they are given.
 */
public final class ImaServerSideAdInsertionMediaSource {

    private ImaServerSideAdInsertionMediaSource() {
    }

    public static final class AdsLoader {

        /** The ad streams' states (none without IMA), kept across player rebuilds. */
        public static final class State {
            private final ArrayList<String> adsIds;

            State(ArrayList<String> adsIds) {
                this.adsIds = adsIds;
            }

            public Bundle toBundle() {
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("adsIds", adsIds);
                return bundle;
            }

            public static State fromBundle(Bundle bundle) {
                ArrayList<String> ids = bundle.getStringArrayList("adsIds");
                return new State(ids == null ? new ArrayList<>() : ids);
            }
        }

        public static final class Builder {
            private State state = new State(new ArrayList<>());

            public Builder(Context context, AdViewProvider adViewProvider) {
            }

            public Builder setAdsLoaderState(State state) {
                this.state = state;
                return this;
            }

            public AdsLoader build() {
                return new AdsLoader(state);
            }
        }

        private final State state;
        private Player player;

        private AdsLoader(State state) {
            this.state = state;
        }

        public void setPlayer(Player player) {
            this.player = player;
        }

        public State release() {
            player = null;
            return state;
        }
    }

    /** Creates media sources for the content through contentMediaSourceFactory. */
    public static final class Factory implements MediaSourceFactory {
        private final MediaSourceFactory contentMediaSourceFactory;

        /**
         * The ads loader is dropped here, so nothing links this factory to it.
         */
        public Factory(AdsLoader adsLoader, MediaSourceFactory contentMediaSourceFactory) {
            this.contentMediaSourceFactory = contentMediaSourceFactory;
        }

        @Override
        public MediaSourceFactory setDrmSessionManagerProvider(DrmSessionManagerProvider provider) {
            contentMediaSourceFactory.setDrmSessionManagerProvider(provider);
            return this;
        }

        @Override
        public MediaSourceFactory setDrmSessionManager(DrmSessionManager drmSessionManager) {
            contentMediaSourceFactory.setDrmSessionManager(drmSessionManager);
            return this;
        }

        @Override
        public MediaSourceFactory setDrmHttpDataSourceFactory(HttpDataSource.Factory factory) {
            contentMediaSourceFactory.setDrmHttpDataSourceFactory(factory);
            return this;
        }

        @Override
        public MediaSourceFactory setDrmUserAgent(String userAgent) {
            contentMediaSourceFactory.setDrmUserAgent(userAgent);
            return this;
        }

        @Override
        public MediaSourceFactory setLoadErrorHandlingPolicy(LoadErrorHandlingPolicy policy) {
            contentMediaSourceFactory.setLoadErrorHandlingPolicy(policy);
            return this;
        }

        @Override
        public int[] getSupportedTypes() {
            return contentMediaSourceFactory.getSupportedTypes();
        }

        @Override
        public MediaSource createMediaSource(MediaItem mediaItem) {
            return contentMediaSourceFactory.createMediaSource(mediaItem);
        }
    }
}
