package com.galridex.reader.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.File;

import m7.a_2;

public class AppRequestBuilder extends com.bumptech.glide.k_2 implements Cloneable  {
    /**
     * Package-private, so builders of this type are created inside this package, as
     * AppRequestManager.a does.
     */
    AppRequestBuilder(com.bumptech.glide.c_2 glide, com.bumptech.glide.l_2 requestManager, Class resourceClass, Context context) {
        super(glide, requestManager, resourceClass, context);
    }

    public AppRequestBuilder a(a_2 options){
        return (AppRequestBuilder)super.a(options);
    }

    /**
     * The cast requires the superclass copy to keep the runtime class of this builder.
     */
    public AppRequestBuilder clone() {
        return (AppRequestBuilder)super.clone();
    }

    public AppRequestBuilder g(Class resourceClass) {
        return (AppRequestBuilder)super.g(resourceClass);
    }

    public AppRequestBuilder h(w6.j_2 strategy) {
        return (AppRequestBuilder)super.h(strategy);
    }

    public AppRequestBuilder i() {
        return (AppRequestBuilder)super.i();
    }

    public AppRequestBuilder j() {
        return (AppRequestBuilder)super.j();
    }

    public AppRequestBuilder k(d7.o_2 strategy) {
        return (AppRequestBuilder)super.k(strategy);
    }

    public AppRequestBuilder l(int resourceId) {
        return (AppRequestBuilder)super.l(resourceId);
    }

    public AppRequestBuilder m(Drawable drawable) {
        return (AppRequestBuilder)super.m(drawable);
    }

    /**
     * The superclass is used raw here, hence the unchecked warning suppression on the methods that
     * take or return generic types.
     */
    @SuppressWarnings("unchecked")
    public AppRequestBuilder y0(com.bumptech.glide.k_2 thumbnail) {
        return (AppRequestBuilder)super.y0(thumbnail);
    }

    public AppRequestBuilder n(int resourceId) {
        return (AppRequestBuilder)super.n(resourceId);
    }

    public AppRequestBuilder o() {
        return (AppRequestBuilder)super.o();
    }

    public AppRequestBuilder G0(m7.g_2 transformation) {
        return (AppRequestBuilder)super.G0(transformation);
    }

    public AppRequestBuilder H0(Bitmap bitmap) {
        return (AppRequestBuilder)super.H0(bitmap);
    }

    public AppRequestBuilder I0(Drawable bitmap) {
        return (AppRequestBuilder)super.I0(bitmap);
    }

    public AppRequestBuilder J0(Uri uri) {
        return (AppRequestBuilder)super.J0(uri);
    }

    public AppRequestBuilder K0(File file) {
        return (AppRequestBuilder)super.K0(file);
    }

    public AppRequestBuilder L0(Integer resourceId) {
        return (AppRequestBuilder)super.L0(resourceId);
    }

    /**
     * Accepts any model object. Its type is not checked here, so a mismatch only shows once the
     * superclass handles it.
     */
    public AppRequestBuilder M0(Object model) {
        return (AppRequestBuilder)super.M0(model);
    }

    public AppRequestBuilder N0(String string) {
        return (AppRequestBuilder)super.N0(string);
    }

    public AppRequestBuilder U() {
        return (AppRequestBuilder)super.U();
    }

    public AppRequestBuilder V() {
        return (AppRequestBuilder)super.V();
    }

    public AppRequestBuilder W() {
        return (AppRequestBuilder)super.W();
    }

    public AppRequestBuilder X() {
        return (AppRequestBuilder)super.X();
    }

    @SuppressWarnings("unchecked")
    public AppRequestBuilder j0(u6.g_2 option, Object value) {
        return (AppRequestBuilder)super.j0(option, value);
    }

    public AppRequestBuilder a0(int timeout) {
        return (AppRequestBuilder)super.a0(timeout);
    }

    @SuppressWarnings("unchecked")
    public AppRequestBuilder b0(int width, int height) {
        return (AppRequestBuilder)super.b0(width, height);
    }

    @SuppressWarnings("unchecked")
    public AppRequestBuilder c0(int width) {
        return (AppRequestBuilder)super.c0(width);
    }

    @SuppressWarnings("unchecked")
    public AppRequestBuilder d0(Drawable drawable) {
        return (AppRequestBuilder)super.d0(drawable);
    }

    @SuppressWarnings("unchecked")
    public AppRequestBuilder e0(com.bumptech.glide.h_2 priority) {
        return (AppRequestBuilder)super.e0(priority);
    }

    @SuppressWarnings("unchecked")
    public AppRequestBuilder k0(u6.f_2 format) {
        return (AppRequestBuilder)super.k0(format);
    }

    @SuppressWarnings("unchecked")
    public AppRequestBuilder l0(float sizeMultiplier) {
        return (AppRequestBuilder)super.l0(sizeMultiplier);
    }

    @SuppressWarnings("unchecked")
    public AppRequestBuilder m0(boolean isCacheable) {
        return (AppRequestBuilder)super.m0(isCacheable);
    }

    @SuppressWarnings("unchecked")
    public AppRequestBuilder p0(u6.l_2 theme) {
        return (AppRequestBuilder)super.p0(theme);
    }

    public AppRequestBuilder S0(float multiplier) {
        return (AppRequestBuilder)super.S0(multiplier);
    }

    @SuppressWarnings("unchecked")
    public AppRequestBuilder T0(com.bumptech.glide.m_2 priority) {
        return (AppRequestBuilder)super.T0(priority);
    }

    @SuppressWarnings("unchecked")
    public AppRequestBuilder r0(boolean skip) {
        return (AppRequestBuilder)super.r0(skip);
    }

    public AppRequestBuilder s0(m7.g_2 requestOptions) {
        return (AppRequestBuilder)super.s0(requestOptions);
    }

}
