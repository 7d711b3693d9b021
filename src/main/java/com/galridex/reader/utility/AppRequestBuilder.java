/*
 * Narrows the return type of Glide's fluent RequestBuilder calls to AppRequestBuilder, so a chain
 * such as load(uri).placeholder(id).override(w, h) keeps the app type at every step. No override
 * adds behaviour: each one forwards its arguments unchanged to the superclass and casts the
 * result. The casts hold because the superclass returns either this builder or a clone of it, and
 * cloning keeps the runtime class, so the chain never leaves this type.
 */
package com.galridex.reader.utility;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.TransitionOptions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.File;


public class AppRequestBuilder extends RequestBuilder implements Cloneable  {
    /**
     * Package-private, so builders of this type are created inside this package, as
     * AppRequestManager.as does.
     */
    AppRequestBuilder(Glide glide, RequestManager requestManager, Class resourceClass, Context context) {
        // resourceClass is the type the finished request delivers to its target, for example
        // Bitmap or Drawable.
        super(glide, requestManager, resourceClass, context);
    }

    /**
     * Merges the given options into this builder's own options, so one options object can be
     * reused across many requests.
     */
    public AppRequestBuilder apply(BaseRequestOptions options){
        return (AppRequestBuilder)super.apply(options);
    }

    /**
     * Returns an independent copy, so a shared base builder can be branched into several requests
     * without one changing another's options or model.
     */
    public AppRequestBuilder clone() {
        return (AppRequestBuilder)super.clone();
    }

    public AppRequestBuilder decode(Class resourceClass) {
        return (AppRequestBuilder)super.decode(resourceClass);
    }

    public AppRequestBuilder diskCacheStrategy(DiskCacheStrategy strategy) {
        return (AppRequestBuilder)super.diskCacheStrategy(strategy);
    }

    public AppRequestBuilder dontAnimate() {
        return (AppRequestBuilder)super.dontAnimate();
    }

    public AppRequestBuilder dontTransform() {
        return (AppRequestBuilder)super.dontTransform();
    }

    public AppRequestBuilder downsample(DownsampleStrategy strategy) {
        return (AppRequestBuilder)super.downsample(strategy);
    }

    public AppRequestBuilder error(int resourceId) {
        return (AppRequestBuilder)super.error(resourceId);
    }

    public AppRequestBuilder error(Drawable drawable) {
        return (AppRequestBuilder)super.error(drawable);
    }

    /**
     * Starts the given request when the primary load fails, instead of showing a static error
     * image.
     */
    @SuppressWarnings("unchecked")
    public AppRequestBuilder error(RequestBuilder thumbnail) {
        return (AppRequestBuilder)super.error(thumbnail);
    }

    /**
     * The fallback image is shown when the model passed to load is null; error covers loads that
     * fail.
     */
    public AppRequestBuilder fallback(int resourceId) {
        return (AppRequestBuilder)super.fallback(resourceId);
    }

    public AppRequestBuilder fitCenter() {
        return (AppRequestBuilder)super.fitCenter();
    }

    /**
     * Replaces any listeners already registered, whereas addListener keeps them and appends.
     */
    public AppRequestBuilder listener(RequestListener transformation) {
        return (AppRequestBuilder)super.listener(transformation);
    }

    public AppRequestBuilder load(Bitmap bitmap) {
        return (AppRequestBuilder)super.load(bitmap);
    }

    public AppRequestBuilder load(Drawable bitmap) {
        return (AppRequestBuilder)super.load(bitmap);
    }

    public AppRequestBuilder load(Uri uri) {
        return (AppRequestBuilder)super.load(uri);
    }

    public AppRequestBuilder load(File file) {
        return (AppRequestBuilder)super.load(file);
    }

    public AppRequestBuilder load(Integer resourceId) {
        return (AppRequestBuilder)super.load(resourceId);
    }

    /**
     * The overload is chosen at compile time from the argument's static type, so a String held in
     * an Object variable goes through this generic form.
     */
    public AppRequestBuilder load(Object model) {
        return (AppRequestBuilder)super.load(model);
    }

    public AppRequestBuilder load(String string) {
        return (AppRequestBuilder)super.load(string);
    }

    public AppRequestBuilder optionalCenterCrop() {
        return (AppRequestBuilder)super.optionalCenterCrop();
    }

    public AppRequestBuilder optionalCenterInside() {
        return (AppRequestBuilder)super.optionalCenterInside();
    }

    public AppRequestBuilder optionalCircleCrop() {
        return (AppRequestBuilder)super.optionalCircleCrop();
    }

    public AppRequestBuilder optionalFitCenter() {
        return (AppRequestBuilder)super.optionalFitCenter();
    }

    @SuppressWarnings("unchecked")
    public AppRequestBuilder set(Option option, Object value) {
        return (AppRequestBuilder)super.set(option, value);
    }

    /**
     * The single value becomes both the target width and the target height, as in Glide's
     * one-argument override.
     */
    public AppRequestBuilder override(int timeout) {
        return (AppRequestBuilder)super.override(timeout);
    }

    @SuppressWarnings("unchecked")
    public AppRequestBuilder override(int width, int height) {
        return (AppRequestBuilder)super.override(width, height);
    }

    @SuppressWarnings("unchecked")
    public AppRequestBuilder placeholder(int width) {
        return (AppRequestBuilder)super.placeholder(width);
    }

    @SuppressWarnings("unchecked")
    public AppRequestBuilder placeholder(Drawable drawable) {
        return (AppRequestBuilder)super.placeholder(drawable);
    }

    @SuppressWarnings("unchecked")
    public AppRequestBuilder priority(Priority priority) {
        return (AppRequestBuilder)super.priority(priority);
    }

    /**
     * The key is mixed into the cache key, so changing it makes a cached result for the same model
     * miss.
     */
    @SuppressWarnings("unchecked")
    public AppRequestBuilder signature(Key format) {
        return (AppRequestBuilder)super.signature(format);
    }

    /**
     * Only values from 0 to 1 are accepted. For example, 0.5 on a 200 by 100 target loads at 100
     * by 50.
     */
    @SuppressWarnings("unchecked")
    public AppRequestBuilder sizeMultiplier(float sizeMultiplier) {
        return (AppRequestBuilder)super.sizeMultiplier(sizeMultiplier);
    }

    /**
     * Passing true makes this request bypass the memory cache; false keeps normal caching.
     */
    @SuppressWarnings("unchecked")
    public AppRequestBuilder skipMemoryCache(boolean isCacheable) {
        return (AppRequestBuilder)super.skipMemoryCache(isCacheable);
    }

    @SuppressWarnings("unchecked")
    public AppRequestBuilder transform(Transformation theme) {
        return (AppRequestBuilder)super.transform(theme);
    }

    /**
     * Also loads a copy at this fraction of the target size and shows it until the full image is
     * ready, with the same 0 to 1 range as sizeMultiplier.
     */
    public AppRequestBuilder thumbnail(float multiplier) {
        return (AppRequestBuilder)super.thumbnail(multiplier);
    }

    @SuppressWarnings("unchecked")
    public AppRequestBuilder transition(TransitionOptions priority) {
        return (AppRequestBuilder)super.transition(priority);
    }

    @SuppressWarnings("unchecked")
    public AppRequestBuilder useUnlimitedSourceGeneratorsPool(boolean skip) {
        return (AppRequestBuilder)super.useUnlimitedSourceGeneratorsPool(skip);
    }

    /**
     * Keeps earlier listeners and adds this one, unlike listener.
     */
    public AppRequestBuilder addListener(RequestListener requestOptions) {
        return (AppRequestBuilder)super.addListener(requestOptions);
    }

}
