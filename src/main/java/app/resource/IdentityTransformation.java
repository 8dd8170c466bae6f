/*
 * Supplies one shared Glide transformation that leaves resources as they are; getInstance hands
 * back that single static object cast to this class.
 */
package app.resource;

import android.content.Context;

import java.security.MessageDigest;

import com.bumptech.glide.load.Transformation;

/**
 * Provides a noop {@link Transformation} implementation through
 * {@link #getInstance()}.
 */
public final class IdentityTransformation implements Transformation {
  public static final Transformation<?> IDENTITY_TRANSFORMATION = new IdentityTransformation();

  @SuppressWarnings("unchecked")
  public static <T> IdentityTransformation getInstance() {
    return (IdentityTransformation) IDENTITY_TRANSFORMATION;
  }

  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) {
    // Do nothing.
  }

  @Override
  public com.bumptech.glide.load.engine.Resource transform(Context context,
      com.bumptech.glide.load.engine.Resource resource, int outWidth, int outHeight) {
    // The input comes back untouched whatever outWidth and outHeight are, and updateDiskCacheKey
    // adds nothing, so neither the image nor its cache key changes.
    return resource;
  }
}
