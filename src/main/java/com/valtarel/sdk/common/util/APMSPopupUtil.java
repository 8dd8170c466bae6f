/*
 * Holds popup UI settings in one string-keyed map, mResData, which the accessors read and the
 * setters write. A caller runs init to set the Context, then loadSettings or loadResData, which
 * replace the map with one decoded from the Base64 text stored under pref_popup_setting. findView
 * walks a view tree breadth-first through collectViews and returns the first view whose type code
 * and tag match, using the codes from getResourceType. Click and link handlers are stored in the
 * map as Serializable listeners and run through onButtonClick, onRichButtonClick and openLink.
 * Externalization writes and reads only mResData, wrapped in SerializableClass.
 */
package com.valtarel.sdk.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apms.ApmsLog;
import apms.PrefsHelper;

import java.io.ByteArrayInputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Apms Popup Setting Util 클래스
 *
 *
 */
public class APMSPopupUtil implements Externalizable {
    private static final long serialVersionUID = 1L;
    /**
     * Set only by init; loadSettings passes it to PrefsHelper, so init has to run before any load.
     */
    private Context mContext = null;
    private String mStrPackageName = "";
    /**
     * init opens it on the private popupUI file; loadSettings reads through PrefsHelper, not
     * through this field.
     */
    public transient SharedPreferences preferences = null;
    /**
     * The shared state behind every getter. Keys are case-sensitive strings such as
     * bottom_Background_color, so a value is found only under the exact spelling its getter uses.
     * writeExternal writes the whole map, so each value has to be Serializable for that write to
     * succeed.
     */
    public HashMap<String, Object> mResData = new HashMap<String, Object>();

    /**
     * Rich 팝업 webview 링크 네이티브 이동 touch listener
     */
    public static interface touchEventListener extends Serializable {
        /**
         * Extends Serializable so an instance can sit in mResData and pass through writeExternal
         * with the rest of the map.
         */
        void onLinkTouched();
    }

    /**
     * popup UI 버튼 click listener
     */
    public static interface btnEventListener extends Serializable {
        /**
         * Called with no arguments, so the index that chose the listener is not passed; each
         * button needs its own entry in the stored array.
         */
        void onClick();
    }

    public Boolean isTopBarUsed() {
        // Returns the Boolean object, so a key that was never stored gives null rather than false,
        // and unboxing that null in a condition throws NullPointerException.
        return (Boolean) mResData.get("top_layout_flag");
    }

    public int getTopImageResId() {
        // Unboxing to int needs the key to be present: a missing top_title_res_id makes the cast
        // yield null, and the return then throws NullPointerException. The other int getters that
        // have no default behave the same way.
        return (Integer) mResData.get("top_title_res_id");
    }

    public String getTopText() {
        return (String) mResData.get("top_title_text_data");
    }

    public String getTopTextColor() {
        return (String) mResData.get("top_text_color");
    }

    public int getTopTextSize() {
        // Only the size getters have fallbacks, 25 here and 15 for button and content text, and
        // they are used only when the key was never put.
        if (mResData.containsKey("top_text_size"))
            return (Integer) mResData.get("top_text_size");
        else
            return 25;
    }

    public String getTopType() {
        return (String) mResData.get("top_title_type");
    }

    /**
     * Maps a view class name, in any letter case, to the type codes findView accepts: 1
     * TextView through 8 RelativeLayout, 0 for anything else.
     */
    public int getResourceType(String viewName) {
        int retViewType = 0;
        // The name is logged at error level before matching, and a null viewName throws
        // NullPointerException at the first toLowerCase call.
        ApmsLog.logError(viewName);
        if(viewName.toLowerCase().equals("textview")) {
            retViewType = 1;
        }
        else if(viewName.toLowerCase().equals("linearlayout")) {
            retViewType = 2;
        }
        else if(viewName.toLowerCase().equals("webview")) {
            retViewType = 3;
        }
        else if(viewName.toLowerCase().equals("progressbar")) {
            retViewType = 4;
        }
        else if(viewName.toLowerCase().equals("imageview")) {
            retViewType = 5;
        }
        else if(viewName.toLowerCase().equals("button")) {
            retViewType = 6;
        }
        else if(viewName.toLowerCase().equals("imagebutton")) {
            retViewType = 7;
        }
        else if(viewName.toLowerCase().equals("relativelayout")) {
            retViewType = 8;
        }

        return retViewType;
    }

    public String[] getRichButtonIds() {
        // Returns the stored array itself, so a change to one of its elements also shows in
        // mResData.
        return (String[]) mResData.get("xml_rich_button_tag_name");
    }

    public String[] getRichButtonTypes() {
        return (String[]) mResData.get("xml_rich_button_type");
    }

    public String[] getTextButtonIds() {
        return (String[]) mResData.get("xml_text_button_tag_name");
    }

    public String[] getTextButtonTypes() {
        return (String[])mResData.get("xml_text_button_type");
    }

    public Boolean isXmlPopupUsed() {
        return (Boolean) mResData.get("xml_and_default_flag");
    }

    public void loadSettings() {

        SerializableClass serial = null;
        // mContext is null until init runs, and it is handed to PrefsHelper unchanged.
        PrefsHelper prefs = new PrefsHelper(mContext);

        String strPushData = prefs.getString("pref_popup_setting");

        // The preference is expected to hold Base64 text of a serialized SerializableClass that
        // wraps the settings map.
        byte[] serializedObject = Base64.decode(strPushData,Base64.DEFAULT);

        ByteArrayInputStream bais = new ByteArrayInputStream(serializedObject);

        ObjectInputStream ois;
        try {
            ois = new ObjectInputStream(bais);
            // The cast throws ClassCastException when the stream holds some other type, and that
            // case is caught below along with the other two.
            serial = (SerializableClass) ois.readObject();
        } catch (IOException e) {
            serial = null;
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            serial = null;
            e.printStackTrace();
        } catch (ClassCastException e) {
            serial = null;
            e.printStackTrace();
        }

        // If reading fails, serial stays null and the old map is kept.
        if (serial != null)
            this.mResData = serial.mResData;
    }

    public void setPopupActivity(Activity originActivity) {
        mResData.put("popup_activity", originActivity);
    }

    public void setReadList(String readlist) {

        mResData.put("read_list", readlist);
    }

    public void init(Context context) {
        mContext = context;
        // Replaces any earlier Context and preferences, so calling init again with another Context
        // points later loads at that Context.
        preferences = context.getSharedPreferences("popupUI", Activity.MODE_PRIVATE);

    }

    public void setLinkUrl(String url) {
        mResData.put("pref_web_link_url", url);
    }

    public final List collectViews(View v) {
        // A raw List of View objects, in breadth-first order with v first.
        List targetLayoutViews = new ArrayList();
        List<View> viewQueue = new ArrayList<View>();
        viewQueue.add(v);
        while (!viewQueue.isEmpty()) {
            // remove(0) takes the oldest entry, so the list works as a FIFO queue and views come
            // out level by level. Example: root R with children A and B, and C inside A, gives [R,
            // A, B, C].
            View currentView = viewQueue.remove(0);
            targetLayoutViews.add(currentView);
            // 객체를 그룹으로 형변환이 가능한지 체크한다.
            boolean b = currentView instanceof ViewGroup;
            if (b) {
                ViewGroup currentVG = (ViewGroup) currentView;
                int n = currentVG.getChildCount();
                for (int q = 0; q < n; ++q) {
                    // 그룹이면 자식 뷰를 queue에 추가한다.
                    viewQueue.add(currentVG.getChildAt(q));
                }
            }
        }
        return targetLayoutViews;
    }

    public String getBottomBgColor() {
        return (String) mResData.get("bottom_Background_color");
    }

    public int getBottomBgResId() {
        return (Integer) mResData.get("bottom_Background_res_id");
    }

    public int[] getButtonResIds() {
        return (int[]) mResData.get("bottom_btn_res_id");
    }

    public String getButtonTextColor() {
        return (String) mResData.get("bottom_btn_text_color");
    }

    public String[] getButtonLabels() {
        return (String[])mResData.get("bottom_btn_text_name");
    }

    public int getButtonTextSize() {
        if (mResData.containsKey("bottom_btn_text_size"))
            return (Integer) mResData.get("bottom_btn_text_size");
        else
            return 15;
    }

    public int getRichButtonCount() {
        return (Integer) mResData.get("bottom_rich_btn_count");
    }

    public int getButtonCount() {
        return (Integer) mResData.get("bottom_text_btn_count");
    }
    public Boolean isButtonTextUsed() {
        return (Boolean) mResData.get("bottom_btn_text_state");
    }

    public String getContentBgColor() {

        return (String) mResData.get("content_background_color");
    }

    public int getContentBgResId() {
        return (Integer) mResData.get("content_background_res_id");
    }

    public String getContentTextColor() {

        return (String) mResData.get("content_text_color");
    }

    public int getContentTextSize() {
        if (mResData.containsKey("content_text_size"))
            return (Integer) mResData.get("content_text_size");
        else
            return 15;
    }

    public int getRichLayoutId() {
        return (Integer) mResData.get("layout_rich_res_id");
    }

    public int getTextLayoutId() {
        return (Integer) mResData.get("layout_text_res_id");
    }

    public final Boolean hasTag(View view, String tag) {
        // Compares the tag's toString with the tag argument, so a view with no tag, or a null tag
        // argument, gives FALSE.
        Boolean bHasTag = Boolean.FALSE;
        if (view.getTag() != null) {
            String subTag = view.getTag().toString();
            if (subTag.equals(tag)) {
                return true;
            }
        }
        return bHasTag;
    }

    public String getPopupBgColor() {
        return (String) mResData.get("popup_background_color");
    }

    @Override
    public void readExternal(ObjectInput objectInput)
            throws IOException, ClassNotFoundException {
        // Has to mirror writeExternal: it reads exactly one object, which must be a
        // SerializableClass or the cast throws ClassCastException, and it swaps in that object's
        // map reference.
        mResData = ((SerializableClass) objectInput.readObject()).mResData;
    }

    public int getPopupBgResId() {
        return (Integer) mResData.get("popup_background_res_id");
    }

    /**
     * Null when no listener is stored; an index past the array end throws
     * ArrayIndexOutOfBoundsException.
     */
    public APMSPopupUtil.btnEventListener getBottomRichClickListener(int index) {
        if (mResData.containsKey("bottom_btn_rich_clickListener")) {
            APMSPopupUtil.btnEventListener[] clickListenerArray = (APMSPopupUtil.btnEventListener[]) mResData.get("bottom_btn_rich_clickListener");
            APMSPopupUtil.btnEventListener clickListener = clickListenerArray[index];
            return clickListener;
        }
        return null;
    }

    /**
     * Null when no listener is stored.
     */
    public APMSPopupUtil.touchEventListener getWebLinkTouchListener() {
        if (mResData.containsKey("web_link_rich_touchListener")) {
            return (APMSPopupUtil.touchEventListener) mResData.get("web_link_rich_touchListener");
        }
        return null;
    }

    public String getWebLinkUrl() {
        return (String) mResData.get("pref_web_link_url");
    }

    public void setMessageId(String msgId) {
        mResData.put("msg_id", msgId);
    }

    /** Runs the listener stored for the text popup's button at index. */
    public void onButtonClick(int index) {
        // When no array is stored or the slot at index is null, nothing runs; an index outside the
        // array still throws from the getter.
        APMSPopupUtil.btnEventListener listener = getBottomTextClickListener(index);
        if (listener != null) {
            listener.onClick();
        }
    }

    /** Runs the listener stored for the rich popup's button at index. */
    public void onRichButtonClick(int index) {
        // Follows the same rules as onButtonClick, but reads the bottom_btn_rich_clickListener
        // array.
        APMSPopupUtil.btnEventListener listener = getBottomRichClickListener(index);
        if (listener != null) {
            listener.onClick();
        }
    }

    /** Hands the link set by setLinkUrl to the stored link listener. */
    public void openLink() {
        // onLinkTouched receives no URL, so a listener that needs the link has to read it through
        // getWebLinkUrl.
        APMSPopupUtil.touchEventListener listener = getWebLinkTouchListener();
        if (listener != null) {
            listener.onLinkTouched();
        }
    }

    public HashMap<String, Object> loadResData(){

        // Reloads from preferences on each call and returns the live map, so edits to the result
        // change this object's settings.
        loadSettings();

        return this.mResData;
    }

    /**
     * viewType uses the codes from getResourceType; code 0 or an unknown code matches nothing.
     */
    public View findView(View v, int viewType, String tagString) {
        // The whole tree is collected first and then scanned in breadth-first order, so among
        // several matches the one nearest the root wins.
        ArrayList viewData = (ArrayList) collectViews(v);
        Boolean bSearched = Boolean.FALSE;
        int i = 0;
        for (View toSearch : (ArrayList<View>) viewData) {

            switch (viewType) {
                case 1:
                    // Android's Button extends TextView and ImageButton extends ImageView, so code
                    // 1 also matches buttons and code 5 also matches image buttons.
                    if (toSearch instanceof TextView)
                        bSearched = hasTag(toSearch, tagString);
                    break;
                case 2:
                    if (toSearch instanceof LinearLayout)
                        bSearched = hasTag(toSearch, tagString);
                    break;
                case 3:
                    if (toSearch instanceof WebView)
                        bSearched = hasTag(toSearch, tagString);
                    break;
                case 4:
                    if (toSearch instanceof ProgressBar)
                        bSearched = hasTag(toSearch, tagString);
                    break;
                case 5:
                    if (toSearch instanceof ImageView)
                        bSearched = hasTag(toSearch, tagString);
                    break;
                case 6:
                    if (toSearch instanceof Button)
                        bSearched = hasTag(toSearch, tagString);
                    break;
                case 7:
                    if (toSearch instanceof ImageButton)
                        bSearched = hasTag(toSearch, tagString);
                    break;
                case 8:
                    if (toSearch instanceof RelativeLayout)
                        bSearched = hasTag(toSearch, tagString);
                    break;
                default:
                    break;
            }

            // bSearched is reassigned only when the type matches, and the loop exits as soon as it
            // is true, so a true value never carries over to the next view.
            if (bSearched)
                break;

            // i keeps the index of toSearch in viewData so the match can be fetched after the
            // loop. Example: a root LinearLayout followed by a TextView tagged "title";
            // findView(root, 1, "title") skips index 0 and stops with i at 1.
            i++;
        }

        // With no match, i equals the list size, so null is returned.
        if (!bSearched)
            return null;
        return (View) viewData.get(i);
    }

    @Override
    public void writeExternal(ObjectOutput objectOutput)
            throws IOException {
        // Wraps the same map reference, not a copy, and writes only mResData, so mContext,
        // mStrPackageName and preferences are not carried across.
        SerializableClass nClass = new SerializableClass(mResData);

        // serialize and pass the object
        objectOutput.writeObject(nClass);
    }

    /**
     * Null when no listener is stored, the same as the rich button version.
     */
    public APMSPopupUtil.btnEventListener getBottomTextClickListener(int index) {
        if (mResData.containsKey("bottom_btn_text_clickListener")) {
            APMSPopupUtil.btnEventListener[] clickListenerArray = (APMSPopupUtil.btnEventListener[]) mResData.get("bottom_btn_text_clickListener");
            APMSPopupUtil.btnEventListener clickListener = clickListenerArray[index];
            return clickListener;
        }
        return null;
    }

    public String getTopBgColor() {
        return (String) mResData.get("top_background_color");
    }

    public int getTopBgResId() {
        return (Integer) mResData.get("top_background_res_id");
    }

}
