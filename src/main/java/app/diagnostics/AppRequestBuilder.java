/*
 * Narrows the return type of Glide's chainable request-builder calls to AppRequestBuilder, so a
 * chain such as load(url).override(100).priority(p) keeps this type to its end. Each override
 * calls the superclass method and casts the result. Glide returns the same builder or a clone of
 * it, and clone keeps the runtime class, so the casts hold. Builders come from
 * AppRequestManager.as, which passes its Glide instance, itself, the requested class and its
 * context to the constructor.
 */
package app.diagnostics;

import android.content.Context;

import com.bumptech.glide.load.Transformation;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

public class AppRequestBuilder extends RequestBuilder implements Cloneable {
    @Override
    public AppRequestBuilder useAnimationPool(boolean b) {
        return (AppRequestBuilder) super.useAnimationPool(b);
    }

    @Override
    public AppRequestBuilder optionalFitCenter() {
        return (AppRequestBuilder) super.optionalFitCenter();
    }

    @Override
    public AppRequestBuilder optionalCenterCrop() {
        return (AppRequestBuilder) super.optionalCenterCrop();
    }

    @Override
    public AppRequestBuilder optionalCircleCrop() {
        return (AppRequestBuilder) super.optionalCircleCrop();
    }

    @Override
    public AppRequestBuilder skipMemoryCache(boolean b) {
        return (AppRequestBuilder) super.skipMemoryCache(b);
    }

    @Override
    public AppRequestBuilder override(int width, int height) {
        return (AppRequestBuilder) super.override(width, height);
    }

    @Override
    public AppRequestBuilder override(int size) {
        return (AppRequestBuilder) super.override(size);
    }

    @Override
    public AppRequestBuilder priority(Priority priority) {
        return (AppRequestBuilder) super.priority(priority);
    }

    @Override
    public AppRequestBuilder format(DecodeFormat decodeFormat) {
        return (AppRequestBuilder) super.format(decodeFormat);
    }

    @Override
    public AppRequestBuilder optionalCenterInside() {
        return (AppRequestBuilder) super.optionalCenterInside();
    }

    @Override
    public AppRequestBuilder set(com.bumptech.glide.load.Option option, Object obj) {
        return (AppRequestBuilder) super.set(option, obj);
    }

    @Override
    public AppRequestBuilder downsample(DownsampleStrategy downsampleStrategy) {
        return (AppRequestBuilder) super.downsample(downsampleStrategy);
    }

    @Override
    public AppRequestBuilder diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        return (AppRequestBuilder) super.diskCacheStrategy(strategy);
    }

    @Override
    public AppRequestBuilder decode(Class cls) {
        return (AppRequestBuilder) super.decode(cls);
    }

    @Override
    public AppRequestBuilder signature(com.bumptech.glide.load.Key key) {
        return (AppRequestBuilder) super.signature(key);
    }

    /**
     * Glide accepts multipliers from 0 to 1 and throws IllegalArgumentException outside that
     * range. For example, 0.5 on a 200 by 100 target decodes at 100 by 50.
     */
    @Override
    public AppRequestBuilder sizeMultiplier(float f) {
        return (AppRequestBuilder) super.sizeMultiplier(f);
    }

    @Override
    public AppRequestBuilder apply(com.bumptech.glide.request.BaseRequestOptions options) {
        return (AppRequestBuilder) super.apply(options);
    }

    @Override
    public AppRequestBuilder transform(Transformation transformation) {
        return (AppRequestBuilder) super.transform(transformation);
    }

    /**
     * Changing the returned copy leaves this builder's options as they were.
     */
    @Override
    public AppRequestBuilder clone() {
        return (AppRequestBuilder) super.clone();
    }

    /**
     * listener and addListener both take a listener; they are kept as separate calls because the
     * superclass defines them separately.
     */
    @Override
    public AppRequestBuilder listener(com.bumptech.glide.request.RequestListener listener) {
        return (AppRequestBuilder) super.listener(listener);
    }

    /**
     * addListener adds to listeners set earlier, while listener first drops them. So
     * listener(a).addListener(b) notifies both, but addListener(a).listener(b) notifies only b.
     */
    @Override
    public AppRequestBuilder addListener(com.bumptech.glide.request.RequestListener listener) {
        return (AppRequestBuilder) super.addListener(listener);
    }

    @Override
    public AppRequestBuilder load(Object obj) {
        // Glide picks how to fetch the data from the runtime type of obj. A String argument known
        // at compile time goes to load(String) below instead.
        return (AppRequestBuilder) super.load(obj);
    }

    @Override
    public AppRequestBuilder load(String str) {
        return (AppRequestBuilder) super.load(str);
    }

    /**
     * transcodeClass fixes the resource type the finished request delivers, such as Bitmap after
     * asBitmap. AppRequestManager.as passes its own class argument here.
     */
    public AppRequestBuilder(Glide glide, RequestManager requestManager, Class transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }
}
