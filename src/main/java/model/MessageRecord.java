/*
 * Copies each column of one TBL_MSG row into the string field of matching name. Every column is
 * looked up by name, so column order does not matter, and only the cursor's current position is
 * read. The empty constructor leaves every field null for code that fills the record itself.
 */
package model;

import android.database.Cursor;

/** One received push message as kept in MessageDb's TBL_MSG. */
public class MessageRecord {
    public String id;
    public String userMsgId;
    public String msgGrpNm;
    public String appLink;
    public String iconName;
    public String msgId;
    public String pushTitle;
    public String pushMsg;
    public String msgText;
    public String map1;
    public String map2;
    public String map3;
    public String msgType;
    /**
     * readYn and delYn hold the stored text as it is; nothing here turns them into booleans.
     */
    public String readYn;
    public String delYn;
    /**
     * Dates are kept as text, in whatever format the table holds.
     */
    public String expireDate;
    public String regDate;
    public String msgGrpCd;
    /** Not a column: the state the receiver gives a new record ("0"). */
    public String status;

    public MessageRecord() {
    }

    /**
     * status is not read here, so a record built from a cursor has a null status. A cursor lacking
     * any one of the eighteen columns throws IllegalArgumentException and the constructor fails.
     */
    public MessageRecord(Cursor cursor) {
        id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
        userMsgId = cursor.getString(cursor.getColumnIndexOrThrow("USER_MSG_ID"));
        msgGrpNm = cursor.getString(cursor.getColumnIndexOrThrow("MSG_GRP_NM"));
        appLink = cursor.getString(cursor.getColumnIndexOrThrow("APP_LINK"));
        iconName = cursor.getString(cursor.getColumnIndexOrThrow("ICON_NAME"));
        msgId = cursor.getString(cursor.getColumnIndexOrThrow("MSG_ID"));
        pushTitle = cursor.getString(cursor.getColumnIndexOrThrow("PUSH_TITLE"));
        pushMsg = cursor.getString(cursor.getColumnIndexOrThrow("PUSH_MSG"));
        msgText = cursor.getString(cursor.getColumnIndexOrThrow("MSG_TEXT"));
        map1 = cursor.getString(cursor.getColumnIndexOrThrow("MAP1"));
        map2 = cursor.getString(cursor.getColumnIndexOrThrow("MAP2"));
        map3 = cursor.getString(cursor.getColumnIndexOrThrow("MAP3"));
        msgType = cursor.getString(cursor.getColumnIndexOrThrow("MSG_TYPE"));
        readYn = cursor.getString(cursor.getColumnIndexOrThrow("READ_YN"));
        delYn = cursor.getString(cursor.getColumnIndexOrThrow("DEL_YN"));
        expireDate = cursor.getString(cursor.getColumnIndexOrThrow("EXPIRE_DATE"));
        regDate = cursor.getString(cursor.getColumnIndexOrThrow("REG_DATE"));
        msgGrpCd = cursor.getString(cursor.getColumnIndexOrThrow("MSG_GRP_CD"));
    }
}
