/*
 * Gives typed access to the system check screen's views. inflate() takes the layout id from
 * LayoutRes and passes the root to bind(). bind() finds every child by id, and the caller shows
 * getRoot().
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;
import kr.co.garletia.R;
import app.res.LayoutRes;

/** The view binding of activity_system_check, in the form of the app's other binding classes. */
public final class SystemCheckBinding {
  public final LinearLayout rootView;

  public final TextView tvSystemCheckTime;

  public final ImageView ivBarcode;

  public final TextView tvBarcodeNum;

  /**
   * This field is typed as plain View, so any view class under this id binds.
   */
  public final View layoutBarcodeTitle;

  public final LinearLayout layoutBarcode;

  private SystemCheckBinding(@NonNull LinearLayout rootView, @NonNull TextView tvSystemCheckTime,
      @NonNull ImageView ivBarcode, @NonNull TextView tvBarcodeNum, @NonNull View layoutBarcodeTitle,
      @NonNull LinearLayout layoutBarcode) {
    this.rootView = rootView;
    this.tvSystemCheckTime = tvSystemCheckTime;
    this.ivBarcode = ivBarcode;
    this.tvBarcodeNum = tvBarcodeNum;
    this.layoutBarcodeTitle = layoutBarcodeTitle;
    this.layoutBarcode = layoutBarcode;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SystemCheckBinding inflate(@NonNull LayoutInflater inflater) {
    // The view is inflated without a parent, so the caller must attach it, for example as its
    // content view.
    return bind(inflater.inflate(LayoutRes.activity_system_check, null, false));
  }

  @NonNull
  public static SystemCheckBinding bind(@NonNull View rootView) {
    // The root is cast to LinearLayout, and each child is found in order, so the first missing id
    // is the one reported.
    return new SystemCheckBinding((LinearLayout) rootView,
        require(rootView, R.id.tvSystemCheckTime), require(rootView, R.id.ivBarcode),
        require(rootView, R.id.tvBarcodeNum), require(rootView, R.id.layoutBarcodeTitle),
        require(rootView, R.id.layoutBarcode));
  }

  private static <T extends View> T require(View rootView, int id) {
    T view = ViewBindings.findChildViewById(rootView, id);
    // A missing child throws NullPointerException naming the id's resource name.
    if (view == null) {
      throw new NullPointerException(
          "Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
