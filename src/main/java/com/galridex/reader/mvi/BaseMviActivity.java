package com.galridex.reader.mvi;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.galridex.reader.home.activities.BaseActivity;

/**
 * Base of the screens driven by a view model: from onCreate on, each view state that the view
 * model publishes is handed to renderViewState while the screen is started. S is the view state,
 * E the events the screen sends to its view model and VM the view model.
 */
public abstract class BaseMviActivity<S, E, VM extends MviViewModel<S>> extends BaseActivity {

    public abstract VM getViewModel();

    protected abstract void renderViewState(S viewState);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getViewModel().getViewState().observe(this, this::renderViewState);
    }
}
