/*
 * Gives typed access to the one required ImageView in the item_card_indicator layout. inflate
 * builds the layout and passes its root to bind. bind casts the root to LinearLayout and throws a
 * NullPointerException naming iv_indicator if that child is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.res.IdRes;
import app.res.LayoutRes;
import androidx.viewbinding.ViewBindings;

public final class CardIndicatorItemBinding {
  public final LinearLayout rootView;

  public final ImageView ivIndicator;

  public CardIndicatorItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivIndicator) {
    this.rootView = rootView;
    this.ivIndicator = ivIndicator;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardIndicatorItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached makes the returned view the layout root rather than parent. Attaching
    // happens separately below and needs a non-null parent.
    View root = inflater.inflate(LayoutRes.item_card_indicator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardIndicatorItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = IdRes.iv_indicator;
      ImageView ivIndicator = ViewBindings.findChildViewById(rootView, id);
      if (ivIndicator == null) {
        break missingId;
      }

      // The cast comes only after the lookup, so a wrong root type surfaces here as
      // ClassCastException, after iv_indicator was already found.
      return new CardIndicatorItemBinding((LinearLayout) rootView, ivIndicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
