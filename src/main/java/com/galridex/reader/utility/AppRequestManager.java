package com.galridex.reader.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.File;

public class AppRequestManager extends com.bumptech.glide.l_2 {
    public AppRequestManager(com.bumptech.glide.c_2 glide, j7.l_2 treeNode, j7.q_2 requestTracker, Context context) {
        super(glide, treeNode, requestTracker, context);
    }

    /**
     * Returns the app's builder type. The casts in the methods below rely on the superclass
     * handing back AppRequestBuilder instances.
     */
    public AppRequestBuilder a(Class resourceClass){
        return new AppRequestBuilder(u, this, resourceClass, v);
    }
    public AppRequestBuilder b(){
        return (AppRequestBuilder)super.b();
    }
    public AppRequestBuilder c() {
        return (AppRequestBuilder)super.c();
    }

    public AppRequestBuilder d() {
        return (AppRequestBuilder)super.d();
    }

    public AppRequestBuilder g() {
        return (AppRequestBuilder)super.g();
    }
    public AppRequestBuilder k(Bitmap bitmap) {
        return (AppRequestBuilder)super.k(bitmap);
    }

    public AppRequestBuilder l(Drawable drawable) {
        return (AppRequestBuilder)super.l(drawable);
    }

    public AppRequestBuilder m(Uri uri) {
        return (AppRequestBuilder)super.m(uri);
    }

    public AppRequestBuilder n(File file) {
        return (AppRequestBuilder)super.n(file);
    }

    public AppRequestBuilder o(Integer resourceId) {
        return (AppRequestBuilder)super.o(resourceId);
    }

    public AppRequestBuilder p(String string) {
        return (AppRequestBuilder)super.p(string);
    }

    /**
     * Only narrows the return type, so chained calls stay typed as AppRequestManager.
     */
    @SuppressWarnings("unchecked")
    public synchronized AppRequestManager u(m7.h_2 requestOptions) {
        return (AppRequestManager) super.u(requestOptions);
    }
    /**
     * Options of any other type are wrapped in a new AppRequestOptions first. Every options object
     * that reaches super.v is therefore that subclass, which the AppRequestOptions casts depend
     * on.
     */
    @Override
    protected void v(m7.h_2 requestOptions) {
        if (requestOptions instanceof AppRequestOptions) {
            super.v(requestOptions);
        } else {
            super.v(new AppRequestOptions()
                    .a(requestOptions));
        }
    }
}
