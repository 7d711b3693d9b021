package com.galridex.reader.utility;

import android.graphics.drawable.Drawable;

import m7.a_2;

/**
 * Each override only casts the superclass result, so chained calls keep the AppRequestOptions
 * type. The casts hold only while the superclass methods return this object or another
 * AppRequestOptions. The class is final, so no further subclass can change the returned type.
 */
public final class AppRequestOptions extends m7.h_2 implements Cloneable {

    @Override
    public AppRequestOptions d() {
        return (AppRequestOptions) super.d();
    }

    /**
     * Options of any other type are merged into this object, and the result keeps this class's
     * type for further chaining.
     */
    @Override
    public AppRequestOptions a(a_2 options) {
        return (AppRequestOptions) super.a(options);
    }

    @Override
    public AppRequestOptions X() {
        return (AppRequestOptions) super.X();
    }

    @Override
    public AppRequestOptions b() {
        return (AppRequestOptions) super.b();
    }

    @Override
    public AppRequestOptions e() {
        return (AppRequestOptions) super.e();
    }

    @Override
    public AppRequestOptions g(Class clazz) {
        return (AppRequestOptions) super.g(clazz);
    }

    @Override
    public AppRequestOptions h(w6.j_2 strategy) {
        return (AppRequestOptions) super.h(strategy);
    }

    @Override
    public AppRequestOptions i() {
        return (AppRequestOptions) super.i();
    }

    @Override
    public AppRequestOptions j() {
        return (AppRequestOptions) super.j();
    }

    @Override
    public AppRequestOptions k(d7.o_2 downsampleStrategy) {
        return (AppRequestOptions) super.k(downsampleStrategy);
    }

    @Override
    public AppRequestOptions l(int errorId) {
        return (AppRequestOptions) super.l(errorId);
    }

    @Override
    public AppRequestOptions m(Drawable errorPlaceholder) {
        return (AppRequestOptions) super.m(errorPlaceholder);
    }

    @Override
    public AppRequestOptions n(int placeholderResourceId) {
        return (AppRequestOptions) super.n(placeholderResourceId);
    }

    @Override
    public AppRequestOptions o() {
        return (AppRequestOptions) super.o();
    }

    @Override
    public AppRequestOptions p(long frameTimeMicros) {
        return (AppRequestOptions) super.p(frameTimeMicros);
    }

    @Override
    public AppRequestOptions U() {
        return (AppRequestOptions) super.U();
    }

    @Override
    public AppRequestOptions V() {
        return (AppRequestOptions) super.V();
    }

    @Override
    public AppRequestOptions W() {
        return (AppRequestOptions) super.W();
    }

    /**
     * The value is passed through untyped, so it must match what the option expects, since no
     * check is made here.
     */
    @Override
    public AppRequestOptions j0(u6.g_2 option, Object value) {
        return (AppRequestOptions) super.j0(option, value);
    }

    @Override
    public AppRequestOptions b0(int width, int height) {
        return (AppRequestOptions) super.b0(width, height);
    }

    @Override
    public AppRequestOptions c0(int size) {
        return (AppRequestOptions) super.c0(size);
    }

    @Override
    public AppRequestOptions d0(Drawable drawable) {
        return (AppRequestOptions) super.d0(drawable);
    }

    @Override
    public AppRequestOptions e0(com.bumptech.glide.h_2 priority) {
        return (AppRequestOptions) super.e0(priority);
    }

    @Override
    public AppRequestOptions k0(u6.f_2 compressionFormat) {
        return (AppRequestOptions) super.k0(compressionFormat);
    }

    @Override
    public AppRequestOptions l0(float quality) {
        return (AppRequestOptions) super.l0(quality);
    }

    @Override
    public AppRequestOptions m0(boolean isCacheable) {
        return (AppRequestOptions) super.m0(isCacheable);
    }

    @Override
    public AppRequestOptions p0(u6.l_2 theme) {
        return (AppRequestOptions) super.p0(theme);
    }

    @Override
    public AppRequestOptions r0(boolean isCacheable) {
        return (AppRequestOptions) super.r0(isCacheable);
    }

    /**
     * The cast requires the superclass copy to keep the runtime class. Callers can then change the
     * copy without affecting this object.
     */
    @Override
    public AppRequestOptions clone() {
        return (AppRequestOptions) super.clone();
    }
}
