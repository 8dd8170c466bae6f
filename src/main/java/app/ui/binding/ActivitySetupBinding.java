/*
 * Gives typed access to the setup screen's views. inflate() inflates the layout whose id LayoutRes
 * holds and passes the root to bind(). bind() looks up every child by id and fails at once if any
 * is missing. The caller shows getRoot() and then reaches the text fields and buttons as fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;
import kr.co.garletia.R;
import app.res.LayoutRes;

/** The view binding of activity_setup, in the form of the other binding classes here. */
public final class ActivitySetupBinding {
  public final LinearLayout rootView;

  public final EditText etServerUrl;

  public final EditText etReturnUrl;

  public final Button btnDev;

  public final Button btnStg;

  public final Button btnRel;

  public final Button btnApply;

  public final Button btnReturn;

  private ActivitySetupBinding(@NonNull LinearLayout rootView, @NonNull EditText etServerUrl,
      @NonNull EditText etReturnUrl, @NonNull Button btnDev, @NonNull Button btnStg,
      @NonNull Button btnRel, @NonNull Button btnApply, @NonNull Button btnReturn) {
    this.rootView = rootView;
    this.etServerUrl = etServerUrl;
    this.etReturnUrl = etReturnUrl;
    this.btnDev = btnDev;
    this.btnStg = btnStg;
    this.btnRel = btnRel;
    this.btnApply = btnApply;
    this.btnReturn = btnReturn;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySetupBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attaching, the root's layout_* attributes are not applied, and the
    // caller attaches the view itself.
    return bind(inflater.inflate(LayoutRes.activity_setup, null, false));
  }

  @NonNull
  public static ActivitySetupBinding bind(@NonNull View rootView) {
    // The root must be a LinearLayout or the cast throws. The children are looked up in argument
    // order, and the first missing one throws.
    return new ActivitySetupBinding((LinearLayout) rootView, require(rootView, R.id.etServerUrl),
        require(rootView, R.id.etReturnUrl), require(rootView, R.id.btnDev),
        require(rootView, R.id.btnStg), require(rootView, R.id.btnRel),
        require(rootView, R.id.btnApply), require(rootView, R.id.btnReturn));
  }

  private static <T extends View> T require(View rootView, int id) {
    // The type T comes from the constructor parameter, so a view of another class under the id
    // fails with ClassCastException in bind().
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      // The message carries the missing id's resource name rather than its number.
      throw new NullPointerException(
          "Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
