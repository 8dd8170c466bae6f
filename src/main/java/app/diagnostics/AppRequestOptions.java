package app.diagnostics;

import b5.g_2;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/**
 * Each override narrows the return type to AppRequestOptions so chained calls keep this type; the
 * cast holds only while the superclass returns this or a copy of this class.
 */
public final class AppRequestOptions extends t5.d_2 implements Cloneable {

    @Override
    public AppRequestOptions f0(boolean b) {
        return (AppRequestOptions) super.f0(b);
    }

    @Override
    public AppRequestOptions N() {
        return (AppRequestOptions) super.N();
    }

    @Override
    public AppRequestOptions K() {
        return (AppRequestOptions) super.K();
    }

    @Override
    public AppRequestOptions M() {
        return (AppRequestOptions) super.M();
    }

    @Override
    public AppRequestOptions a0(boolean b) {
        return (AppRequestOptions) super.a0(b);
    }

    @Override
    public AppRequestOptions Q(int width, int height) {
        return (AppRequestOptions) super.Q(width, height);
    }

    @Override
    public AppRequestOptions R(int size) {
        return (AppRequestOptions) super.R(size);
    }

    @Override
    public AppRequestOptions S(Priority priority) {
        return (AppRequestOptions) super.S(priority);
    }

    @Override
    public AppRequestOptions L() {
        return (AppRequestOptions) super.L();
    }

    @Override
    public AppRequestOptions W(b5.c_2 option, Object obj) {
        return (AppRequestOptions) super.W(option, obj);
    }

    @Override
    public AppRequestOptions b() {
        return (AppRequestOptions) super.b();
    }

    @Override
    public AppRequestOptions f(DownsampleStrategy downsampleStrategy) {
        return (AppRequestOptions) super.f(downsampleStrategy);
    }

    @Override
    public AppRequestOptions e(d5.c_2 strategy) {
        return (AppRequestOptions) super.e(strategy);
    }

    @Override
    public AppRequestOptions d(Class cls) {
        return (AppRequestOptions) super.d(cls);
    }

    @Override
    public AppRequestOptions Y(b5.b_2 key) {
        return (AppRequestOptions) super.Y(key);
    }

    @Override
    public AppRequestOptions Z(float f) {
        return (AppRequestOptions) super.Z(f);
    }

    @Override
    public AppRequestOptions a(t5.a_2 options) {
        return (AppRequestOptions) super.a(options);
    }

    @Override
    public AppRequestOptions b0(g_2 transformation) {
        return (AppRequestOptions) super.b0(transformation);
    }

    /**
     * The cast relies on super.clone keeping the runtime class, which Object.clone does for a
     * Cloneable class.
     */
    @Override
    public AppRequestOptions clone() {
        return (AppRequestOptions) super.clone();
    }
}
