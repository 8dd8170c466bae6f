package app.diagnostics;

import android.content.Context;

import com.bumptech.glide.Glide;
import app.diagnostics.RequestManager;

import q5.l_2;
import q5.q_2;

/**
 * Returns the App subclasses from every factory so callers get the narrowed builder types.
 */
public class AppRequestManager extends RequestManager {

    public AppRequestManager(Glide glide, l_2 lifecycle, q_2 treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * These casts hold because b below builds every builder as an AppRequestBuilder, assuming the
     * superclass methods create builders through b.
     */
    @Override
    public AppRequestBuilder j(String str) {
        return (AppRequestBuilder) super.j(str);
    }

    @Override
    public AppRequestBuilder c() {
        return (AppRequestBuilder) super.c();
    }

    @Override
    public AppRequestBuilder d() {
        return (AppRequestBuilder) super.d();
    }

    @Override
    public AppRequestBuilder i(Object obj) {
        return (AppRequestBuilder) super.i(obj);
    }

    @Override
    public AppRequestManager a(t5.c_2 listener) {
        return (AppRequestManager) super.a(listener);
    }

    @Override
    public AppRequestBuilder b(Class cls) {
        // Overriding b is what makes the casts in j, c, d and i valid; a builder made any other
        // way would fail them with ClassCastException.
        return new AppRequestBuilder(this.a, this, cls, this.b);
    }

    @Override
    public void o(t5.d_2 options) {
        // Options of another type are wrapped so the stored options are always AppRequestOptions
        if (options instanceof AppRequestOptions) {
            super.o(options);
        } else {
            super.o(new AppRequestOptions().a(options));
        }
    }

}
