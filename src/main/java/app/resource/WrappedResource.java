package app.resource;

import com.bumptech.glide.util.Preconditions;

/**
 * Base class for Resources that are not recycled.
 *
 * @param <T> The type of the wrapped object.
 */
public abstract class WrappedResource<T> implements com.bumptech.glide.load.engine.Resource<T> {
  /**
   * Holds the wrapped object for the whole life of the resource; it is never released, because
   * recycle does nothing.
   */
  public final T value;

  public WrappedResource(T value) {
    // A null value is rejected here, so get and getResourceClass can rely on value being non-null.
    this.value = Preconditions.checkNotNull(value);
  }

  @Override
  public void recycle() {
    // Do nothing, base class will not recycle data wrapped.
  }

  @Override
  public final int getSize() {
    // Every wrapped resource counts as size 1, whatever the wrapped object holds.
    return 1;
  }

  @Override
  public Class<T> getResourceClass() {
    // getClass() genuinely returns a Class<? extends T>, but there's no way to represent that in
    // our type system so we just unsafely cast.
    @SuppressWarnings("unchecked")
    Class<T> result = (Class<T>) value.getClass();
    return result;
  }

  @Override
  public final T get() {
    return value;
  }
}
