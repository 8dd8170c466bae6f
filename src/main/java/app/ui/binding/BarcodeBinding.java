/*
 * Holds typed references to the views of the fragment_barcode layout, so callers can reach them
 * without doing their own id lookups. inflate builds the view tree from that layout and hands its
 * root to bind. bind finds each required child by id in a fixed order and stops at the first one
 * that is absent, throwing a NullPointerException that names that id. Two lookups are optional and
 * may leave their fields null. The binding keeps no state beyond these final references, all of
 * which point into the tree under getRoot.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.res.IdRes;
import app.res.LayoutRes;
import androidx.viewbinding.ViewBindings;

/**
 * Instances normally come from inflate or bind. The public constructor does no checks of its own,
 * so a caller using it directly must pass views that belong to one tree.
 */
public final class BarcodeBinding {
  /**
   * This is the root of the inflated layout and the value getRoot returns. bind passes the same
   * ConstraintLayout for this field and for rootLayout, so in a bound instance the two name one
   * object.
   */
  public final ConstraintLayout rootView;

  /**
   * In a binding made by bind this is the very same object as rootView, so a change made through
   * either field affects one view.
   */
  public final ConstraintLayout rootLayout;

  public final TextView barcodeText;

  public final LinearLayout bgBarcode;

  public final LinearLayout bgBarcodeDim;

  public final TextView btnBarcode;

  public final TextView btnCertify;

  public final TextView btnChangeCertify;

  public final ImageView btnClose;

  public final ConstraintLayout btnInfo;

  public final TextView btnLpay;

  public final TextView btnPay;

  public final SwitchCompat cSwitch;

  public final ImageView imgBarcode;

  public final ImageView ivAmountArrow;

  public final ImageView ivBarcodeLine;

  public final ImageView ivCouponArrow;

  public final ImageView ivInfoArrow;

  public final ImageView ivLpayLine;

  public final ImageView ivMobilereceiptArrow;

  public final ImageView ivPayLine;

  public final ImageView ivReceiptSetting;

  public final ImageView ivSubArrow;

  public final ConstraintLayout layoutBtnAddAmount;

  public final LinearLayout layoutBtnListBg;

  public final ConstraintLayout layoutBtnLpoint;

  public final ConstraintLayout layoutBtnMobilereceipt;

  public final ConstraintLayout layoutBtnReciept;

  public final ConstraintLayout layoutBtnSaleCoupon;

  public final ConstraintLayout layoutBtnSubscription;

  public final LinearLayout layoutCardview;

  public final ConstraintLayout layoutContainer;

  public final LinearLayout layoutTopButton;

  /**
   * This field is nullable because bind looks the view up without requiring it, so code that uses
   * it must check for null first.
   */
  public final LinearLayout llLpointPoint;

  public final RecyclerView recyclerIndicator;

  public final ScrollView scTop;

  public final SwitchCompat swReceipt;

  public final TextView tvAmount;

  public final TextView tvCashReciept;

  public final TextView tvCashRecieptBottom;

  public final TextView tvCashRecieptNum;

  public final TextView tvCountDown;

  public final TextView tvCoupon;

  public final TextView tvInfo;

  public final TextView tvLpoint;

  public final TextView tvLpointPoint;

  /**
   * This field is nullable for the same reason as llLpointPoint, so read it only after a null
   * check.
   */
  public final TextView tvLpointPointP;

  public final TextView tvLpointUse;

  public final TextView tvLpointUsePoint;

  public final TextView tvMobilereceiptRight;

  public final TextView tvNickname;

  public final TextView tvSubRight;

  public final TextView tvSwitchDesc;

  public final ViewPager2 viewPager;

  public BarcodeBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout rootLayout,
      @NonNull TextView barcodeText,
      @NonNull LinearLayout bgBarcode, @NonNull LinearLayout bgBarcodeDim,
      @NonNull TextView btnBarcode, @NonNull TextView btnCertify, @NonNull TextView btnChangeCertify,
      @NonNull ImageView btnClose, @NonNull ConstraintLayout btnInfo, @NonNull TextView btnLpay, @NonNull TextView btnPay,
      @NonNull SwitchCompat cSwitch, @NonNull ImageView imgBarcode,
      @NonNull ImageView ivAmountArrow, @NonNull ImageView ivBarcodeLine,
      @NonNull ImageView ivCouponArrow, @NonNull ImageView ivInfoArrow,
      @NonNull ImageView ivLpayLine, @NonNull ImageView ivMobilereceiptArrow,
      @NonNull ImageView ivPayLine, @NonNull ImageView ivReceiptSetting,
      @NonNull ImageView ivSubArrow, @NonNull ConstraintLayout layoutBtnAddAmount,
      @NonNull LinearLayout layoutBtnListBg, @NonNull ConstraintLayout layoutBtnLpoint,
      @NonNull ConstraintLayout layoutBtnMobilereceipt, @NonNull ConstraintLayout layoutBtnReciept,
      @NonNull ConstraintLayout layoutBtnSaleCoupon,
      @NonNull ConstraintLayout layoutBtnSubscription, @NonNull LinearLayout layoutCardview,
      @NonNull ConstraintLayout layoutContainer, @NonNull LinearLayout layoutTopButton,
      @Nullable LinearLayout llLpointPoint, @NonNull RecyclerView recyclerIndicator,
      @NonNull ScrollView scTop, @NonNull SwitchCompat swReceipt, @NonNull TextView tvAmount,
      @NonNull TextView tvCashReciept, @NonNull TextView tvCashRecieptBottom,
      @NonNull TextView tvCashRecieptNum, @NonNull TextView tvCountDown, @NonNull TextView tvCoupon,
      @NonNull TextView tvInfo, @NonNull TextView tvLpoint, @NonNull TextView tvLpointPoint,
      @Nullable TextView tvLpointPointP, @NonNull TextView tvLpointUse,
      @NonNull TextView tvLpointUsePoint, @NonNull TextView tvMobilereceiptRight,
      @NonNull TextView tvNickname, @NonNull TextView tvSubRight, @NonNull TextView tvSwitchDesc,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.rootLayout = rootLayout;
    this.barcodeText = barcodeText;
    this.bgBarcode = bgBarcode;
    this.bgBarcodeDim = bgBarcodeDim;
    this.btnBarcode = btnBarcode;
    this.btnCertify = btnCertify;
    this.btnChangeCertify = btnChangeCertify;
    this.btnClose = btnClose;
    this.btnInfo = btnInfo;
    this.btnLpay = btnLpay;
    this.btnPay = btnPay;
    this.cSwitch = cSwitch;
    this.imgBarcode = imgBarcode;
    this.ivAmountArrow = ivAmountArrow;
    this.ivBarcodeLine = ivBarcodeLine;
    this.ivCouponArrow = ivCouponArrow;
    this.ivInfoArrow = ivInfoArrow;
    this.ivLpayLine = ivLpayLine;
    this.ivMobilereceiptArrow = ivMobilereceiptArrow;
    this.ivPayLine = ivPayLine;
    this.ivReceiptSetting = ivReceiptSetting;
    this.ivSubArrow = ivSubArrow;
    this.layoutBtnAddAmount = layoutBtnAddAmount;
    this.layoutBtnListBg = layoutBtnListBg;
    this.layoutBtnLpoint = layoutBtnLpoint;
    this.layoutBtnMobilereceipt = layoutBtnMobilereceipt;
    this.layoutBtnReciept = layoutBtnReciept;
    this.layoutBtnSaleCoupon = layoutBtnSaleCoupon;
    this.layoutBtnSubscription = layoutBtnSubscription;
    this.layoutCardview = layoutCardview;
    this.layoutContainer = layoutContainer;
    this.layoutTopButton = layoutTopButton;
    this.llLpointPoint = llLpointPoint;
    this.recyclerIndicator = recyclerIndicator;
    this.scTop = scTop;
    this.swReceipt = swReceipt;
    this.tvAmount = tvAmount;
    this.tvCashReciept = tvCashReciept;
    this.tvCashRecieptBottom = tvCashRecieptBottom;
    this.tvCashRecieptNum = tvCashRecieptNum;
    this.tvCountDown = tvCountDown;
    this.tvCoupon = tvCoupon;
    this.tvInfo = tvInfo;
    this.tvLpoint = tvLpoint;
    this.tvLpointPoint = tvLpointPoint;
    this.tvLpointPointP = tvLpointPointP;
    this.tvLpointUse = tvLpointUse;
    this.tvLpointUsePoint = tvLpointUsePoint;
    this.tvMobilereceiptRight = tvMobilereceiptRight;
    this.tvNickname = tvNickname;
    this.tvSubRight = tvSubRight;
    this.tvSwitchDesc = tvSwitchDesc;
    this.viewPager = viewPager;
  }

  /**
   * Returns the layout root, which is the view to hand to a fragment or container; it is the same
   * object bind received.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Each call builds a fresh view tree from fragment_barcode, so each binding it returns refers to
   * its own views.
   */
  @NonNull
  public static BarcodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attachToRoot false makes inflate return the layout's own root rather than
    // parent, which bind needs for its cast. parent, if given, still supplies the layout
    // parameters for that root.
    View root = inflater.inflate(LayoutRes.fragment_barcode, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException. The view is added after inflation, at the end of parent's children.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attaching, so if a required view is missing the exception is thrown with
    // the root already added to parent.
    return bind(root);
  }

  /**
   * Accepts a view tree built from fragment_barcode by any means. rootView itself must be a
   * ConstraintLayout, and every required id must be present among its children.
   */
  @NonNull
  public static BarcodeBinding bind(@NonNull View rootView) {
    // The cast happens up front, so a root of any other type fails with ClassCastException before
    // any lookup runs.
    ConstraintLayout root = (ConstraintLayout) rootView;
    // id always holds the last looked-up id so a missing view can be reported by name.
    int id;
    // Any break below jumps past the return to the throw at the end of the method. The block
    // itself ends in a return, so that throw is reached only through a break.
    missingId: {
      // Lookups run in this order, and the first absent id ends the search, so when several ids
      // are missing only the earliest one here is reported. For example, if both tv_coupon and
      // tv_info are missing, id equals IdRes.tv_coupon when the break runs, and the message names
      // tv_coupon.
      id = IdRes.barcode_text;
      // findChildViewById is generic, so its result is cast to TextView at this assignment. A view
      // of another class under the same id throws ClassCastException instead of reaching the null
      // check.
      TextView barcodeText = ViewBindings.findChildViewById(rootView, id);
      if (barcodeText == null) {
        break missingId;
      }

      id = IdRes.bgBarcode;
      LinearLayout bgBarcode = ViewBindings.findChildViewById(rootView, id);
      if (bgBarcode == null) {
        break missingId;
      }

      id = IdRes.bg_barcode_dim;
      LinearLayout bgBarcodeDim = ViewBindings.findChildViewById(rootView, id);
      if (bgBarcodeDim == null) {
        break missingId;
      }

      id = IdRes.btn_barcode;
      TextView btnBarcode = ViewBindings.findChildViewById(rootView, id);
      if (btnBarcode == null) {
        break missingId;
      }

      id = IdRes.btn_certify;
      TextView btnCertify = ViewBindings.findChildViewById(rootView, id);
      if (btnCertify == null) {
        break missingId;
      }

      id = IdRes.btn_change_certify;
      TextView btnChangeCertify = ViewBindings.findChildViewById(rootView, id);
      if (btnChangeCertify == null) {
        break missingId;
      }

      id = IdRes.btn_close;
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      // This id comes from R rather than IdRes like the rest; it must still name a view inside
      // this layout or bind always fails here.
      id = R.id.btn_info;
      ConstraintLayout btnInfo = ViewBindings.findChildViewById(rootView, id);
      if (btnInfo == null) {
        break missingId;
      }

      id = IdRes.btn_lpay;
      TextView btnLpay = ViewBindings.findChildViewById(rootView, id);
      if (btnLpay == null) {
        break missingId;
      }

      id = IdRes.btn_pay;
      TextView btnPay = ViewBindings.findChildViewById(rootView, id);
      if (btnPay == null) {
        break missingId;
      }

      id = IdRes.cSwitch;
      SwitchCompat cSwitch = ViewBindings.findChildViewById(rootView, id);
      if (cSwitch == null) {
        break missingId;
      }

      id = IdRes.img_barcode;
      ImageView imgBarcode = ViewBindings.findChildViewById(rootView, id);
      if (imgBarcode == null) {
        break missingId;
      }

      id = IdRes.iv_amount_arrow;
      ImageView ivAmountArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivAmountArrow == null) {
        break missingId;
      }

      id = IdRes.iv_barcode_line;
      ImageView ivBarcodeLine = ViewBindings.findChildViewById(rootView, id);
      if (ivBarcodeLine == null) {
        break missingId;
      }

      id = IdRes.iv_coupon_arrow;
      ImageView ivCouponArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivCouponArrow == null) {
        break missingId;
      }

      id = IdRes.iv_info_arrow;
      ImageView ivInfoArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivInfoArrow == null) {
        break missingId;
      }

      id = IdRes.iv_lpay_line;
      ImageView ivLpayLine = ViewBindings.findChildViewById(rootView, id);
      if (ivLpayLine == null) {
        break missingId;
      }

      id = IdRes.iv_mobilereceipt_arrow;
      ImageView ivMobilereceiptArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivMobilereceiptArrow == null) {
        break missingId;
      }

      id = IdRes.iv_pay_line;
      ImageView ivPayLine = ViewBindings.findChildViewById(rootView, id);
      if (ivPayLine == null) {
        break missingId;
      }

      id = IdRes.iv_receipt_setting;
      ImageView ivReceiptSetting = ViewBindings.findChildViewById(rootView, id);
      if (ivReceiptSetting == null) {
        break missingId;
      }

      id = IdRes.iv_sub_arrow;
      ImageView ivSubArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivSubArrow == null) {
        break missingId;
      }

      id = IdRes.layout_btn_add_amount;
      ConstraintLayout layoutBtnAddAmount = ViewBindings.findChildViewById(rootView, id);
      if (layoutBtnAddAmount == null) {
        break missingId;
      }

      id = IdRes.layout_btn_list_bg;
      LinearLayout layoutBtnListBg = ViewBindings.findChildViewById(rootView, id);
      if (layoutBtnListBg == null) {
        break missingId;
      }

      id = IdRes.layout_btn_lpoint;
      ConstraintLayout layoutBtnLpoint = ViewBindings.findChildViewById(rootView, id);
      if (layoutBtnLpoint == null) {
        break missingId;
      }

      id = IdRes.layout_btn_mobilereceipt;
      ConstraintLayout layoutBtnMobilereceipt = ViewBindings.findChildViewById(rootView, id);
      if (layoutBtnMobilereceipt == null) {
        break missingId;
      }

      id = IdRes.layout_btn_reciept;
      ConstraintLayout layoutBtnReciept = ViewBindings.findChildViewById(rootView, id);
      if (layoutBtnReciept == null) {
        break missingId;
      }

      id = IdRes.layout_btn_sale_coupon;
      ConstraintLayout layoutBtnSaleCoupon = ViewBindings.findChildViewById(rootView, id);
      if (layoutBtnSaleCoupon == null) {
        break missingId;
      }

      id = IdRes.layout_btn_subscription;
      ConstraintLayout layoutBtnSubscription = ViewBindings.findChildViewById(rootView, id);
      if (layoutBtnSubscription == null) {
        break missingId;
      }

      id = IdRes.layout_cardview;
      LinearLayout layoutCardview = ViewBindings.findChildViewById(rootView, id);
      if (layoutCardview == null) {
        break missingId;
      }

      // IdRes names mix camelCase and snake_case, such as layoutContainer here and layout_cardview
      // above. Each must match the id in the layout exactly, and the local and field names do not
      // depend on how the id is spelled.
      id = IdRes.layoutContainer;
      ConstraintLayout layoutContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutContainer == null) {
        break missingId;
      }

      id = IdRes.layoutTopButton;
      LinearLayout layoutTopButton = ViewBindings.findChildViewById(rootView, id);
      if (layoutTopButton == null) {
        break missingId;
      }

      // Optional view, may be null.
      LinearLayout llLpointPoint = ViewBindings.findChildViewById(rootView, IdRes.ll_lpoint_point);

      // The optional lookup above passes its id inline and cannot break, so id still held the
      // previous id. This assignment restores the pairing between id and the view being checked.
      id = IdRes.recycler_indicator;
      RecyclerView recyclerIndicator = ViewBindings.findChildViewById(rootView, id);
      if (recyclerIndicator == null) {
        break missingId;
      }

      id = IdRes.sc_top;
      ScrollView scTop = ViewBindings.findChildViewById(rootView, id);
      if (scTop == null) {
        break missingId;
      }

      id = IdRes.swReceipt;
      SwitchCompat swReceipt = ViewBindings.findChildViewById(rootView, id);
      if (swReceipt == null) {
        break missingId;
      }

      id = IdRes.tv_amount;
      TextView tvAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvAmount == null) {
        break missingId;
      }

      id = IdRes.tv_cash_reciept;
      TextView tvCashReciept = ViewBindings.findChildViewById(rootView, id);
      if (tvCashReciept == null) {
        break missingId;
      }

      id = IdRes.tv_cash_reciept_bottom;
      TextView tvCashRecieptBottom = ViewBindings.findChildViewById(rootView, id);
      if (tvCashRecieptBottom == null) {
        break missingId;
      }

      id = IdRes.tv_cash_reciept_num;
      TextView tvCashRecieptNum = ViewBindings.findChildViewById(rootView, id);
      if (tvCashRecieptNum == null) {
        break missingId;
      }

      id = IdRes.tv_count_down;
      TextView tvCountDown = ViewBindings.findChildViewById(rootView, id);
      if (tvCountDown == null) {
        break missingId;
      }

      id = IdRes.tv_coupon;
      TextView tvCoupon = ViewBindings.findChildViewById(rootView, id);
      if (tvCoupon == null) {
        break missingId;
      }

      id = IdRes.tv_info;
      TextView tvInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvInfo == null) {
        break missingId;
      }

      id = IdRes.tv_lpoint;
      TextView tvLpoint = ViewBindings.findChildViewById(rootView, id);
      if (tvLpoint == null) {
        break missingId;
      }

      // tvLpointPoint is required while tvLpointPointP just after it is optional. Removing
      // tv_lpoint_point from the layout makes bind throw, while removing tv_lpoint_point_p does
      // not.
      id = IdRes.tv_lpoint_point;
      TextView tvLpointPoint = ViewBindings.findChildViewById(rootView, id);
      if (tvLpointPoint == null) {
        break missingId;
      }

      // Optional view, may be null.
      TextView tvLpointPointP = ViewBindings.findChildViewById(rootView, IdRes.tv_lpoint_point_p);

      // As at recycler_indicator, id is set again after the optional lookup, before the next
      // required check.
      id = IdRes.tv_lpoint_use;
      TextView tvLpointUse = ViewBindings.findChildViewById(rootView, id);
      if (tvLpointUse == null) {
        break missingId;
      }

      id = IdRes.tv_lpoint_use_point;
      TextView tvLpointUsePoint = ViewBindings.findChildViewById(rootView, id);
      if (tvLpointUsePoint == null) {
        break missingId;
      }

      id = IdRes.tv_mobilereceipt_right;
      TextView tvMobilereceiptRight = ViewBindings.findChildViewById(rootView, id);
      if (tvMobilereceiptRight == null) {
        break missingId;
      }

      id = IdRes.tvNickname;
      TextView tvNickname = ViewBindings.findChildViewById(rootView, id);
      if (tvNickname == null) {
        break missingId;
      }

      id = IdRes.tv_sub_right;
      TextView tvSubRight = ViewBindings.findChildViewById(rootView, id);
      if (tvSubRight == null) {
        break missingId;
      }

      id = IdRes.tvSwitchDesc;
      TextView tvSwitchDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvSwitchDesc == null) {
        break missingId;
      }

      // This is the last required lookup; reaching its null check means every earlier required
      // view was found.
      id = IdRes.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // root fills both rootView and rootLayout. The two optional locals are passed exactly as
      // found, possibly null.
      return new BarcodeBinding(root, root, barcodeText, bgBarcode, bgBarcodeDim,
          btnBarcode, btnCertify, btnChangeCertify, btnClose, btnInfo, btnLpay, btnPay, cSwitch, imgBarcode,
          ivAmountArrow, ivBarcodeLine, ivCouponArrow, ivInfoArrow, ivLpayLine,
          ivMobilereceiptArrow, ivPayLine, ivReceiptSetting, ivSubArrow, layoutBtnAddAmount,
          layoutBtnListBg, layoutBtnLpoint, layoutBtnMobilereceipt, layoutBtnReciept,
          layoutBtnSaleCoupon, layoutBtnSubscription, layoutCardview, layoutContainer,
          layoutTopButton, llLpointPoint, recyclerIndicator, scTop, swReceipt, tvAmount,
          tvCashReciept, tvCashRecieptBottom, tvCashRecieptNum, tvCountDown, tvCoupon, tvInfo,
          tvLpoint, tvLpointPoint, tvLpointPointP, tvLpointUse, tvLpointUsePoint,
          tvMobilereceiptRight, tvNickname, tvSubRight, tvSwitchDesc, viewPager);
    }
    // This line is only reached after a break, with id naming the absent view. getResourceName
    // turns that id into a package:type/entry string ending, for example, in id/tv_coupon, which
    // is appended to the message prefix.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers see this failure as a NullPointerException whose message carries the resource name,
    // and no binding object is returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
