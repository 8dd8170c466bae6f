package app.diagnostics;

import android.content.Context;

import b5.g_2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import app.diagnostics.RequestBuilder;
import app.diagnostics.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/**
 * Overrides only narrow return types to AppRequestBuilder so chained calls keep this type without
 * casts at the call site.
 */
public class AppRequestBuilder extends RequestBuilder implements Cloneable {
    @Override
    public AppRequestBuilder f0(boolean b) {
        return (AppRequestBuilder) super.f0(b);
    }

    @Override
    public AppRequestBuilder N() {
        return (AppRequestBuilder) super.N();
    }

    @Override
    public AppRequestBuilder K() {
        return (AppRequestBuilder) super.K();
    }

    @Override
    public AppRequestBuilder M() {
        return (AppRequestBuilder) super.M();
    }

    @Override
    public AppRequestBuilder a0(boolean b) {
        return (AppRequestBuilder) super.a0(b);
    }

    @Override
    public AppRequestBuilder Q(int width, int height) {
        return (AppRequestBuilder) super.Q(width, height);
    }

    @Override
    public AppRequestBuilder R(int size) {
        return (AppRequestBuilder) super.R(size);
    }

    @Override
    public AppRequestBuilder S(Priority priority) {
        return (AppRequestBuilder) super.S(priority);
    }

    @Override
    public AppRequestBuilder g(DecodeFormat decodeFormat) {
        return (AppRequestBuilder) super.g(decodeFormat);
    }

    @Override
    public AppRequestBuilder L() {
        return (AppRequestBuilder) super.L();
    }

    @Override
    public AppRequestBuilder W(b5.c_2 option, Object obj) {
        return (AppRequestBuilder) super.W(option, obj);
    }

    @Override
    public AppRequestBuilder f(DownsampleStrategy downsampleStrategy) {
        return (AppRequestBuilder) super.f(downsampleStrategy);
    }

    @Override
    public AppRequestBuilder e(d5.c_2 strategy) {
        return (AppRequestBuilder) super.e(strategy);
    }

    @Override
    public AppRequestBuilder d(Class cls) {
        return (AppRequestBuilder) super.d(cls);
    }

    @Override
    public AppRequestBuilder Y(b5.b_2 key) {
        return (AppRequestBuilder) super.Y(key);
    }

    @Override
    public AppRequestBuilder Z(float f) {
        return (AppRequestBuilder) super.Z(f);
    }

    @Override
    public AppRequestBuilder a(t5.a_2 options) {
        return (AppRequestBuilder) super.a(options);
    }

    @Override
    public AppRequestBuilder b0(g_2 transformation) {
        return (AppRequestBuilder) super.b0(transformation);
    }

    /**
     * The cast relies on super.clone returning an object of the same runtime class.
     */
    @Override
    public AppRequestBuilder clone() {
        return (AppRequestBuilder) super.clone();
    }

    /**
     * u0 and g0 both take a listener; they are kept as separate calls because the superclass
     * defines them separately.
     */
    @Override
    public AppRequestBuilder u0(t5.c_2 listener) {
        return (AppRequestBuilder) super.u0(listener);
    }

    @Override
    public AppRequestBuilder g0(t5.c_2 listener) {
        return (AppRequestBuilder) super.g0(listener);
    }

    @Override
    public AppRequestBuilder v0(Object obj) {
        return (AppRequestBuilder) super.v0(obj);
    }

    @Override
    public AppRequestBuilder w0(String str) {
        return (AppRequestBuilder) super.w0(str);
    }

    /**
     * All four arguments go straight to the superclass; nothing is stored here.
     */
    public AppRequestBuilder(Glide glide, RequestManager requestManager, Class transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }
}
