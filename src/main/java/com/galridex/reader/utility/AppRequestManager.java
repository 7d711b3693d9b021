/*
 * Hands out AppRequestBuilder instances instead of plain Glide builders, so requests started from
 * this manager stay in the app's builder and options types. as creates the builder directly, while
 * the asX and load methods call the superclass and cast, which relies on the superclass creating
 * its builders through as. Options given to the manager are turned into AppRequestOptions before
 * Glide stores them.
 */
package com.galridex.reader.utility;

import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.File;

public class AppRequestManager extends RequestManager {
    public AppRequestManager(Glide glide, Lifecycle treeNode, RequestManagerTreeNode requestTracker, Context context) {
        super(glide, treeNode, requestTracker, context);
    }

    public AppRequestBuilder as(Class resourceClass){
        // Passes this manager as the owner, so requests built here are tracked by it and follow
        // its lifecycle.
        return new AppRequestBuilder(glide, this, resourceClass, context);
    }
    public AppRequestBuilder asBitmap(){
        return (AppRequestBuilder)super.asBitmap();
    }
    public AppRequestBuilder asDrawable() {
        return (AppRequestBuilder)super.asDrawable();
    }

    public AppRequestBuilder asFile() {
        return (AppRequestBuilder)super.asFile();
    }

    public AppRequestBuilder asGif() {
        return (AppRequestBuilder)super.asGif();
    }
    public AppRequestBuilder load(Bitmap bitmap) {
        return (AppRequestBuilder)super.load(bitmap);
    }

    public AppRequestBuilder load(Drawable drawable) {
        return (AppRequestBuilder)super.load(drawable);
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

    public AppRequestBuilder load(String string) {
        return (AppRequestBuilder)super.load(string);
    }

    @SuppressWarnings("unchecked")
    public synchronized AppRequestManager setDefaultRequestOptions(RequestOptions requestOptions) {
        // The cast holds because the superclass returns this manager itself.
        return (AppRequestManager) super.setDefaultRequestOptions(requestOptions);
    }
    /**
     * Options of any other type are wrapped in a new AppRequestOptions first. Every options object
     * that reaches super.setRequestOptions is therefore that subclass, which the AppRequestOptions casts depend
     * on.
     */
    @Override
    protected void setRequestOptions(RequestOptions requestOptions) {
        if (requestOptions instanceof AppRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            // The wrapper starts empty and takes the given values through apply, so the caller's
            // options object is left unmodified.
            super.setRequestOptions(new AppRequestOptions()
                    .apply(requestOptions));
        }
    }
}
