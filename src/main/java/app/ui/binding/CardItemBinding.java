/*
 * Binds the six required child views of the item_card layout to final fields. inflate creates the
 * layout detached from parent, optionally adds it, and then calls bind. bind looks up each id in
 * turn and throws a NullPointerException naming the first absent one, so every child field of a
 * returned binding is non-null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import app.res.IdRes;
import app.res.LayoutRes;
import androidx.viewbinding.ViewBindings;

public final class CardItemBinding {
  public final LinearLayout rootView;

  public final ImageView btnAddCard;

  public final CardView cvBg;

  public final ImageView ivCardBg;

  public final TextView tvAddCard;

  public final TextView tvCardNum;

  public final TextView tvNickname;

  public CardItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnAddCard,
      @NonNull CardView cvBg, @NonNull ImageView ivCardBg, @NonNull TextView tvAddCard,
      @NonNull TextView tvCardNum, @NonNull TextView tvNickname) {
    this.rootView = rootView;
    this.btnAddCard = btnAddCard;
    this.cvBg = cvBg;
    this.ivCardBg = ivCardBg;
    this.tvAddCard = tvAddCard;
    this.tvCardNum = tvCardNum;
    this.tvNickname = tvNickname;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false here so that inflate returns the layout's own root. If attachToParent
    // is true, parent must not be null.
    View root = inflater.inflate(LayoutRes.item_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardItemBinding bind(@NonNull View rootView) {
    // id always holds the last looked-up id so a missing view can be reported by name.
    int id;
    missingId: {
      // Order matters only for error reporting: with both btnAddCard and tvCardNum missing, the
      // message names btnAddCard.
      id = IdRes.btnAddCard;
      ImageView btnAddCard = ViewBindings.findChildViewById(rootView, id);
      if (btnAddCard == null) {
        break missingId;
      }

      id = IdRes.cv_bg;
      CardView cvBg = ViewBindings.findChildViewById(rootView, id);
      if (cvBg == null) {
        break missingId;
      }

      id = IdRes.ivCardBg;
      ImageView ivCardBg = ViewBindings.findChildViewById(rootView, id);
      if (ivCardBg == null) {
        break missingId;
      }

      id = IdRes.tvAddCard;
      TextView tvAddCard = ViewBindings.findChildViewById(rootView, id);
      if (tvAddCard == null) {
        break missingId;
      }

      id = IdRes.tvCardNum;
      TextView tvCardNum = ViewBindings.findChildViewById(rootView, id);
      if (tvCardNum == null) {
        break missingId;
      }

      // fragment_barcode's binding also looks up IdRes.tvNickname. This lookup searches only under
      // this rootView, so the two do not collide.
      id = IdRes.tvNickname;
      TextView tvNickname = ViewBindings.findChildViewById(rootView, id);
      if (tvNickname == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, after all lookups, so a mismatched root type
      // fails with ClassCastException rather than with the missing-view message.
      return new CardItemBinding((LinearLayout) rootView, btnAddCard, cvBg, ivCardBg, tvAddCard,
          tvCardNum, tvNickname);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
