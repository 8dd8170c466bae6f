package app.diagnostics;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

/**
 * Returns the App subclasses from every factory so callers get the narrowed builder types.
 */
public class AppRequestManager extends RequestManager {

    public AppRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * These casts hold because as below builds every builder as an AppRequestBuilder, assuming the
     * superclass methods create builders through as.
     */
    @Override
    public AppRequestBuilder load(String str) {
        return (AppRequestBuilder) super.load(str);
    }

    @Override
    public AppRequestBuilder asBitmap() {
        return (AppRequestBuilder) super.asBitmap();
    }

    @Override
    public AppRequestBuilder asDrawable() {
        return (AppRequestBuilder) super.asDrawable();
    }

    @Override
    public AppRequestBuilder load(Object obj) {
        return (AppRequestBuilder) super.load(obj);
    }

    @Override
    public AppRequestManager addDefaultRequestListener(com.bumptech.glide.request.RequestListener listener) {
        return (AppRequestManager) super.addDefaultRequestListener(listener);
    }

    @Override
    public AppRequestBuilder as(Class cls) {
        // Overriding as is what makes the casts in the load, asBitmap and asDrawable overrides valid; a builder made any other
        // way would fail them with ClassCastException.
        return new AppRequestBuilder(this.glide, this, cls, this.context);
    }

    @Override
    public void setRequestOptions(com.bumptech.glide.request.RequestOptions options) {
        // Options of another type are wrapped so the stored options are always AppRequestOptions
        if (options instanceof AppRequestOptions) {
            super.setRequestOptions(options);
        } else {
            super.setRequestOptions(new AppRequestOptions().apply(options));
        }
    }

}
