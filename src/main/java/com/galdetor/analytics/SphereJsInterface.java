/*
 * Bridges JavaScript running in a WebView to native analytics, attribution and push-consent calls.
 * postMessage parses a JSON string and passes it to handlePostMessageJsonObject, which dispatches
 * an object nested under the sphereJsHandler key; when there is no such object, postMessage
 * dispatches the top-level object itself. dispatchCommand routes by commandType: pushMessage goes
 * to handlePushMessageCommand, sphereInfo goes to handleSphereData, and anything else goes to
 * handleCommand, which switches on the command field. Only an unwrapped sphereInfo message returns
 * a non-empty string to the script. Every public entry point catches Throwable and logs it, so bad
 * input from script is never thrown back into the JavaScript call.
 */
package com.galdetor.analytics;

import android.webkit.JavascriptInterface;

import com.galdetor.message.SpherePushMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SphereConfig;
import unnamed.SphereLogger;

/**
 * JavascriptInterface implementation for WebView JSBridge.
 * This class exposes native methods to JavaScript code running in WebView context.
 * It handles postMessage calls and dispatches them to the appropriate handler methods.
 */
public class SphereJsInterface {
    /**
     * Key that handlePostMessageJsonObject looks for to find a wrapped message; getHandlerName
     * also returns it.
     */
    public static final String SPHERE_JS_HANDLER_NAME = "sphereJsHandler";


    /**
     * Returns the string at key, or null when the object is null, the key is absent or JSON null,
     * or the value is empty. Any exception is logged and also gives null, so callers never need to
     * catch here. optString converts non-string values to text: a number 5 comes back as "5", and
     * a nested object comes back as its JSON text.
     */
    private static String optNonEmptyString(JSONObject jsonObject, String key){
        try{
            // isNull is true for both a missing key and an explicit JSON null, so neither case
            // reaches optString.
            if(jsonObject != null && jsonObject.isNull(key) == false){
                String value = jsonObject.optString(key, null);
                if(value != null && value.isEmpty() == false){
                    return value;
                }
            }
        }
        catch(Exception e){
            SphereLogger.logException(e);
        }

        return null;
    }

    /**
     * Maps each command name to one SphereAnalytics or SphereAttribution call and reads that
     * command's arguments from the same object. Fields read with getString, getInt, getLong,
     * getBoolean or getJSONArray are required: they throw JSONException when absent or of the
     * wrong type, and the exception propagates to the Throwable handler of the public caller.
     * Fields read with optNonEmptyString are optional and become null instead.
     */
    private static void handleCommand(JSONObject jsonObject) throws JSONException {
        String command = optNonEmptyString(jsonObject, "command");
        // A missing or empty command drops the message silently, without the unknown-command
        // warning.
        if(command == null || command.isEmpty()){
            return;
        }

        if(command.equals("logEvent")){
            String name = jsonObject.getString("name");
            // If parameters arrives as a nested JSON object rather than a string,
            // optNonEmptyString yields its JSON text, so logEvent can still parse it.
            String parameters = optNonEmptyString(jsonObject, "parameters");
            logEvent(name, parameters);
        }
        else if(command.equals("setUserId")){
            // A missing or empty userId is passed on as null.
            String userId = optNonEmptyString(jsonObject, "userId");
            SphereAnalytics.setUserId(userId);
        }
        else if(command.equals("setGrade")){
            String grade = optNonEmptyString(jsonObject, "grade");
            SphereAnalytics.setGrade(grade);
        }
        else if(command.equals("setGender")){
            String gender = optNonEmptyString(jsonObject, "gender");
            SphereAnalytics.setGender(gender);
        }
        else if(command.equals("setBirthYear")){
            // getInt also accepts a numeric string and truncates fractions, so 1990.7 becomes
            // 1990. A missing year throws.
            int year = jsonObject.getInt("year");
            SphereAnalytics.setBirthYear(year);
        }
        else if(command.equals("setRemainingPoint")){
            // All three point setters require both point and name, and they pass name as the first
            // argument.
            int point = jsonObject.getInt("point");
            String name = jsonObject.getString("name");
            SphereAnalytics.setRemainingPoint(name, point);
        }
        else if(command.equals("setTotalEarnedPoint")){
            int point = jsonObject.getInt("point");
            String name = jsonObject.getString("name");
            SphereAnalytics.setTotalEarnedPoint(name, point);
        }
        else if(command.equals("setTotalUsedPoint")){
            int point = jsonObject.getInt("point");
            String name = jsonObject.getString("name");
            SphereAnalytics.setTotalUsedPoint(name, point);
        }
        else if(command.equals("removePoints")){
            String name = jsonObject.getString("name");
            SphereAnalytics.removePoints(name);
        }
        else if(command.equals("resetPoints")){
            SphereAnalytics.resetPoints();
        }
        else if(command.equals("setUserProperty")){
            String name = jsonObject.getString("name");
            String value = optNonEmptyString(jsonObject, "value");
            SphereAnalytics.setUserProperty(name, value);
        }
        else if(command.equals("setUserPropertyLong")){
            String name = jsonObject.getString("name");
            // getLong accepts a JSON number or a numeric string. Any other value throws.
            long value = jsonObject.getLong("value");
            SphereAnalytics.setUserPropertyLong(name, value);
        }
        else if(command.equals("setUserPropertyArray")){
            String name = jsonObject.getString("name");
            // value must be a JSON array here. A string or an object throws JSONException.
            JSONArray array = jsonObject.getJSONArray("value");
            SphereAnalytics.setUserPropertyArray(name, array);
        }
        else if(command.equals("removeUserProperty")){
            String name = jsonObject.getString("name");
            SphereAnalytics.removeUserProperty(name);
        }
        else if(command.equals("resetUserProperties")){
            SphereAnalytics.resetUserProperties();
        }
        else if(command.equals("requestUpload")){
            SphereAnalytics.requestUpload();
        }
        else if(command.equals("enableLog")){
            // getBoolean accepts a JSON boolean or the text "true" or "false" in any case.
            // Anything else throws.
            boolean enable = jsonObject.getBoolean("enable");
            SphereAnalytics.enableLog(enable);
        }
        else if(command.equals("setEmail")){
            String email = optNonEmptyString(jsonObject, "email");
            SphereAnalytics.setEmail(email);
        }
        else if(command.equals("setPhoneNumber")){
            // The phone number is read from the number key, not from phoneNumber.
            String phoneNumber = optNonEmptyString(jsonObject, "number");
            SphereAnalytics.setPhoneNumber(phoneNumber);
        }
        else if(command.equals("setAttributionId")){
            // Both fields are optional, so either may reach setAttributionId as null.
            String vendor = optNonEmptyString(jsonObject, "vendor");
            String attributionId = optNonEmptyString(jsonObject, "attributionId");
            SphereAttribution.setAttributionId(vendor, attributionId);
        }
        else{
            // Unknown commands are only logged as a warning, with no exception, so the script gets
            // no error signal.
            String message = "No matching command: " + command;
            SphereLogger.logWarning("SphereJsInterface", message);
        }
    }

    /**
     * Handles push consent and token commands. It returns false only when commandType is not
     * pushMessage, and returns true even when the command is missing or unknown. agree and token
     * are required and throw JSONException when absent.
     */
    private static boolean handlePushMessageCommand(JSONObject jsonObject) throws JSONException {
        // optString returns an empty string for a missing commandType, so the equals check needs
        // no null guard.
        String commandType = jsonObject.optString("commandType");
        if("pushMessage".equals(commandType) == false){
            return false;
        }

        String command = optNonEmptyString(jsonObject, "command");
        if(command == null){
            return true;
        }

        switch(command){
            case "agreePushMessageForInformation":
            {
                boolean agree = jsonObject.getBoolean("agree");
                SpherePushMessage.agreePushMessageForInformation(agree);
            }
            break;
            case "agreePushMessageForAdvertisement":
            {
                boolean agree = jsonObject.getBoolean("agree");
                SpherePushMessage.agreePushMessageForAdvertisement(agree);
            }
            break;
            case "agreePushMessageAtNight":
            {
                boolean agree = jsonObject.getBoolean("agree");
                SpherePushMessage.agreePushMessageAtNight(agree);
            }
            break;
            case "setFcmToken":
            {
                String token = jsonObject.getString("token");
                SpherePushMessage.setFcmToken(token);
            }
            break;
            default:
            {
                String message = "No matching command: " + command;
                SphereLogger.logWarning("SphereJsInterface", message);
            }
            break;
        }

        return true;
    }


    /**
     * Returns the sphereInfo JSON text, or an empty string for every other commandType and for
     * null input. A missing or unrecognised commandType falls through to handleCommand, so a plain
     * {"command":"setUserId","userId":"u1"} still reaches setUserId("u1").
     */
    @SuppressWarnings("UnusedReturnValue")
    private static String dispatchCommand(JSONObject jsonObject) throws JSONException {
        if(jsonObject == null){
            return "";
        }

        String returnValue = "";
        String commandType = jsonObject.optString("commandType");
        if("pushMessage".equals(commandType)){
            handlePushMessageCommand(jsonObject);
        }
        else if("sphereInfo".equals(commandType)){
            returnValue = handleSphereData(jsonObject);
        }
        else{
            handleCommand(jsonObject);
        }

        return returnValue;
    }

    public static String getHandlerName(){
        return SPHERE_JS_HANDLER_NAME;
    }


    /**
     * Unwraps {"sphereJsHandler": {...}} and dispatches the inner object. Returning true stops
     * postMessage from dispatching the outer object a second time. It returns false when the key
     * is missing or its value is not an object, as in {"sphereJsHandler": "x"}. A sphereInfo
     * result produced on this path is discarded.
     */
    public static boolean handlePostMessageJsonObject(JSONObject jsonObject){
        boolean handled = false;
        try{
            if(jsonObject != null && jsonObject.has(SPHERE_JS_HANDLER_NAME)){
                JSONObject messageObject = jsonObject.optJSONObject(SPHERE_JS_HANDLER_NAME);
                if(messageObject != null){
                    // counts as handled even if dispatching fails
                    handled = true;
                    dispatchCommand(messageObject);
                }
            }
        }
        catch(Throwable throwable){
            // The whole outer object's text is logged, to help trace which message failed.
            String message = "Failed to handle script message: " + jsonObject;
            SphereLogger.logError("SphereJsInterface", message);
            SphereLogger.logException(throwable);
        }

        return handled;
    }

    /**
     * Answers getSphereInfo with a JSON object holding the sphere id, the configured app key and
     * the library version. Every other command, or a missing one, yields an empty string.
     * JSONException from put propagates to the caller.
     */
    @SuppressWarnings("UnusedReturnValue")
    public static String handleSphereData(JSONObject jsonObject) throws JSONException {
        String command = optNonEmptyString(jsonObject, "command");
        if(command == null || command.isEmpty()){
            return "";
        }

        if("getSphereInfo".equals(command) == true){
            JSONObject result = new JSONObject();
            result.put("sphereId", SphereAnalytics.getSphereId());
            result.put("appKey", SphereConfig.getInstance().getAppKey());
            // The version name and version code are separate literals, so both must be updated
            // together.
            result.put("version", "1.2.10");
            result.put("versionCode", 1210);
            return result.toString();
        }

        return "";
    }

    /**
     * JavascriptInterface.
     * JavaScript로부터 전달된 파라미터로 JSONObject를 만들 수 없을 경우 파라미터가 없는 것으로 처리.
     * @param name String
     * @param parameters String JsonObject String
     */
    @JavascriptInterface
    public static void logEvent(String name, String parameters){
        try{
            ParamBuilder builder = null;
            try{
                // Besides null and empty input, the literal texts "null" and "undefined" are
                // treated as absent, which covers a script passing those values through as
                // strings.
                if(parameters != null && !parameters.isEmpty() && !"null".equals(parameters) && !"undefined".equals(parameters)){
                    JSONObject parameter = new JSONObject(parameters);
                    builder = new ParamBuilder(parameter);
                }
            }
            catch(JSONException je){
                SphereLogger.logError("SphereJsInterface", "SphereJsInterface, Invalid parameter: " + parameters);
                SphereLogger.logException(je);
            }

            // builder is still null when the parameters were absent or failed to parse.
            SphereAnalytics.logEvent(name, builder);
        }
        catch(Throwable te){
            // The outer catch keeps any failure inside SphereAnalytics.logEvent from being thrown
            // back into the JavaScript call.
            SphereLogger.logError("SphereJsInterface", "SphereJsInterface, Failed to logEvent. Event Name: " + name);
            SphereLogger.logException(te);
        }
    }

    /**
     * JavascriptInterface.
     * WebView의 'window.sphereJsHandler.postMessage' JS 로부터 호출되는 메서드.
     * postMessage를 통해 Client에서 발생한 메시지를 적절하게 처리.
     * Sphere 메시지의 경우는 {@link #handlePostMessageJsonObject(JSONObject)}에서 처리하고,
     * 그 외 메시지는 {@link #dispatchCommand(JSONObject)}에서 처리.
     * @param jsonString String
     * @return String JSON string
     */
    @JavascriptInterface
    public static String postMessage(String jsonString){
        // The script receives an empty string unless an unwrapped sphereInfo message produced a
        // result, so parse errors and other commands all look the same to the caller.
        String message = "";
        try{
            // Null or empty input is ignored without logging.
            if(jsonString != null && !jsonString.isEmpty()){
                JSONObject jsonObject = new JSONObject(jsonString);

                // check if sphere message
                boolean checkedMessage = handlePostMessageJsonObject(jsonObject);
                // Only unwrapped messages are dispatched here. For example,
                // {"commandType":"sphereInfo","command":"getSphereInfo"} returns the info JSON,
                // while the same object wrapped under sphereJsHandler returns "".
                if(checkedMessage == false){
                    message = dispatchCommand(jsonObject);
                }
            }
        }
        catch(Throwable throwable){
            String errorMessage = "Failed to handle script message: " + jsonString;
            SphereLogger.logError("SphereJsInterface", errorMessage);
            SphereLogger.logException(throwable);
        }

        return message;
    }


}
