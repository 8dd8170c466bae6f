/*
 * Copies nine extras into fields once, at construction. A null bundle leaves every field null, and
 * so does any key the bundle lacks.
 */
package model;

import android.os.Bundle;

/**
 * A push message as the receivers get it in their intent extras, the keys that PushReceiver copies
 * from an FCM or MQTT payload: "i" message id, "t" type (T text, H html, L url), "notiTitle",
 * "notiMsg" (also the text popup's text), "message" (the html or url popup's content), "sound",
 * "notiImg", "d" (the app's own data, JSON) and "popupFlag".
 */
public class PushMessage {
    public String messageId;
    public String notiTitle;
    public String notiMsg;
    public String type;
    /**
     * content comes from the "message" extra, while notiMsg comes from "notiMsg"; the field names
     * do not match the keys one to one.
     */
    public String content;
    public String sound;
    public String notiImg;
    public String data;
    public String popupFlag;

    public PushMessage(Bundle extras) {
        if (extras == null) {
            return;
        }
        messageId = extras.getString("i");
        notiTitle = extras.getString("notiTitle");
        notiMsg = extras.getString("notiMsg");
        type = extras.getString("t");
        content = extras.getString("message");
        sound = extras.getString("sound");
        notiImg = extras.getString("notiImg");
        data = extras.getString("d");
        popupFlag = extras.getString("popupFlag");
    }

    @Override
    public String toString() {
        // Prints every field in declaration order, with nulls as "null": a bundle with only i="7"
        // gives messageId=7 and null for the rest.
        return "PushMessage{messageId=" + messageId + ", notiTitle=" + notiTitle + ", notiMsg=" + notiMsg
                + ", type=" + type + ", content=" + content + ", sound=" + sound
                + ", notiImg=" + notiImg + ", data=" + data + ", popupFlag=" + popupFlag + "}";
    }
}
