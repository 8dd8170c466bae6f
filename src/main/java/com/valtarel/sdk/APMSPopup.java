/*
 * Collects popup settings in one map, under keys that APMSPopupUtil reads. commit() serializes the
 * map through APMSPopupUtil.writeExternal and stores it as a Base64 string. The setters only fill
 * the map, so nothing reaches the popup screen until commit runs. Layout names are turned into
 * resource ids when they are set, which needs the context. The getters read the popup activity's
 * static currentActivity and its popupUtil.
 */
package com.valtarel.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.valtarel.sdk.common.util.APMSPopupUtil;
import com.valtarel.sdk.push.PushPopupActivity;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

import apms.ApmsLog;
import apms.PrefsHelper;

/**
 * The push popup's settings as the app sets them: its XML layouts and their tagged buttons, the
 * button and link listeners. commit() stores them where PushPopupActivity's APMSPopupUtil reads
 * them ("pref_popup_setting"); the listeners are stored with them, so they must be Serializable.
 * getActivity() and getWebLinkUrl() give the popup on screen and the link it last opened.
 */
public class APMSPopup implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * transient, so the context is not written when this object is serialized and is null in a
     * deserialized copy.
     */
    private transient Context context;
    /**
     * commit hands this same map to the util, not a copy.
     */
    private final HashMap<String, Object> mResData = new HashMap<String, Object>();

    /**
     * Package-private: only APMS.getPopup creates instances, and the context it passes may be
     * null.
     */
    APMSPopup(Context context) {
        this.context = context;
    }

    /** true: the popup is inflated from the XML layouts; false: it is built in code. */
    public void setXmlAndDefaultFlag(boolean useXml) {
        mResData.put("xml_and_default_flag", useXml);
    }

    public void setLayoutTextResId(String layoutName) {
        // Resolved to an id at once; an unknown layout name, or a missing context, stores 0.
        mResData.put("layout_text_res_id", getLayoutId(layoutName));
    }

    public void setLayoutRichResId(String layoutName) {
        mResData.put("layout_rich_res_id", getLayoutId(layoutName));
    }

    /** The view types (APMSPopupUtil.getResourceType names) of the text popup's buttons. */
    public void setXmlTextButtonType(String... types) {
        // The array is stored as given, so later changes the caller makes to it show in the map.
        mResData.put("xml_text_button_type", types);
    }

    /** The tags of the text popup's buttons, in the order of their types. */
    public void setXmlTextButtonTagName(String... tagNames) {
        mResData.put("xml_text_button_tag_name", tagNames);
    }

    public void setXmlRichButtonType(String... types) {
        mResData.put("xml_rich_button_type", types);
    }

    public void setXmlRichButtonTagName(String... tagNames) {
        mResData.put("xml_rich_button_tag_name", tagNames);
    }

    /** The listeners of the text popup's buttons, by button index. */
    public void setTextBottomBtnClickListener(APMSPopupUtil.btnEventListener... listeners) {
        mResData.put("bottom_btn_text_clickListener", listeners);
        // The stored count always equals listeners.length at the time of the call.
        mResData.put("bottom_text_btn_count", listeners.length);
    }

    /** The listeners of the rich popup's buttons, by button index. */
    public void setRichBottomBtnClickListener(APMSPopupUtil.btnEventListener... listeners) {
        mResData.put("bottom_btn_rich_clickListener", listeners);
        mResData.put("bottom_rich_btn_count", listeners.length);
    }

    /** Called when a link in the rich popup's web view is touched; getWebLinkUrl() gives the link. */
    public void setRichLinkTouchListener(APMSPopupUtil.touchEventListener listener) {
        mResData.put("web_link_rich_touchListener", listener);
    }

    public void setTopTitleText(String title) {
        mResData.put("top_title_text_data", title);
    }

    /** Stores the settings for the popup screen. */
    public void commit() {
        // With no context there is nowhere to store the settings, so only an error is logged. This
        // happens when getPopup ran before APMS.getInstance.
        if (context == null) {
            ApmsLog.logError("APMSPopup: no context, settings not stored");
            return;
        }
        try {
            APMSPopupUtil util = new APMSPopupUtil();
            // The util shares this map rather than copying it.
            util.mResData = mResData;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            util.writeExternal(out);
            // The object stream buffers its output, so it must be closed before toByteArray, or
            // buffered data would be missing.
            out.close();
            // Base64 text, because the preference holds strings.
            new PrefsHelper(context).putString("pref_popup_setting", Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT));
        } catch (Exception e) {
            ApmsLog.logError("APMSPopup: " + e);
        }
    }

    /** The popup screen that is (or was last) shown. */
    public Activity getActivity() {
        return PushPopupActivity.currentActivity;
    }

    /** The link that the popup on screen last opened. */
    public String getWebLinkUrl() {
        Activity activity = getActivity();
        // Returns null unless the current activity is a PushPopupActivity whose popupUtil is set.
        if (activity instanceof PushPopupActivity && ((PushPopupActivity) activity).popupUtil != null) {
            return ((PushPopupActivity) activity).popupUtil.getWebLinkUrl();
        }
        return null;
    }

    private int getLayoutId(String layoutName) {
        return context == null ? 0 : context.getResources().getIdentifier(layoutName, "layout", context.getPackageName());
    }
}
