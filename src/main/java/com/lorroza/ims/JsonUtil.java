/*
 * Converts between JSON text and Map<String, Object> with one Gson configuration. Failures are
 * logged and turned into a null return. The nested adapter reads numeric fields leniently: an
 * empty string becomes 0, and text is parsed according to the Java type the adapter was registered
 * for. getGson builds a fresh instance with these adapters on every call.
 */
package com.lorroza.ims;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Map;

public class JsonUtil {

    private static final String logTag = "d";

    /**
     * json String -> Map 변환
     * @param json : json 데이터
     * @return
     */
    public static Map<String, Object> jsonToMap(String json) {
        // Stays null if parsing throws, so callers must check for null.
        Map<String, Object> map = null;
        try {
            map = getGson().fromJson(json, Map.class);
        } catch (Exception ex) {
            AppUtil.logMessage(true, "e", logTag, AppConstants.noticeMessageG);
        }
        return map;
    }

    /**
     * map -> json String 변환
     * @param map : map 데이터
     * @return
     */
    @SuppressWarnings({"self-assignment", "unused"})
    public static String mapToJson(Map<String, Object> map){

        // Null is returned when serialization throws.
        String json =  null;
        try {
        	json = getGson().toJson(map, Map.class);
        } catch (Exception ex) {
            AppUtil.logMessage(true, "e", logTag, AppConstants.noticeMessageG);
        }

        return json;
    }

    /**
     * int, integer형식 필드의 값(데이터)이 빈값일 때 0 처리
     */
    public static class NumberTypeAdapter extends TypeAdapter<Number> {

        /**
         * The target Java type, which selects the parse method in read.
         */
        private final Class<?> type;

        /**
         * With no argument, int.class is used, so int and Integer fields go through
         * Integer.parseInt.
         */
        private NumberTypeAdapter() { this(int.class); }

        private NumberTypeAdapter(Class<?> type) { this.type = type; }

        @Override
        public void write(JsonWriter out, Number value) throws IOException {
            try {
                if (value == null) {
                    out.nullValue();
                } else {
                    out.value(value);
                }
            } catch (IOException e) {
                throw new IOException(e);
            }
        }

        @Override
        public Number read(JsonReader in) throws IOException {
            try {
                // The JSON null token is consumed and mapped to null, not 0.
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    return null;
                }

                String result;
                try {
                    // nextString also accepts unquoted number tokens, so both 5 and "5" arrive
                    // here as the text "5".
                    result = in.nextString();
                } catch (IOException e) {
                    throw new IOException(e);
                }
                // Example: {"count":""} read into an int field gives 0, not a parse error.
                if (result == null || "".equals(result)) {
                    return 0;
                }

                if (type == long.class || type == Long.class) {
                    return Long.parseLong(result);
                }
                if (type == float.class || type == Float.class) {
                    return Float.parseFloat(result);
                }
                if (type == double.class || type == Double.class) {
                    return Double.parseDouble(result);
                }
                // Fallback for int and Integer. "3.5" or "3000000000" throws NumberFormatException
                // here.
                return Integer.parseInt(result);
            } catch (NumberFormatException ex) {
                // Rewraps the parse failure as a Gson syntax error. jsonToMap and mapToJson catch
                // it, log it and return null.
                throw new JsonSyntaxException(ex);
            }
        }
    }

    // 숫자 타입 어댑터를 등록한 공통 Gson 생성
    public static Gson getGson() {
        // Each boxed and primitive numeric type gets an adapter bound to that same type.
        // serializeNulls makes mapToJson write entries like "key":null instead of omitting them.
        return new GsonBuilder()
                .registerTypeAdapter(int.class, new JsonUtil.NumberTypeAdapter())
                .registerTypeAdapter(Integer.class, new JsonUtil.NumberTypeAdapter())
                .registerTypeAdapter(long.class, new JsonUtil.NumberTypeAdapter(long.class))
                .registerTypeAdapter(Long.class, new JsonUtil.NumberTypeAdapter(Long.class))
                .registerTypeAdapter(float.class, new JsonUtil.NumberTypeAdapter(float.class))
                .registerTypeAdapter(Float.class, new JsonUtil.NumberTypeAdapter(Float.class))
                .registerTypeAdapter(double.class, new JsonUtil.NumberTypeAdapter(double.class))
                .registerTypeAdapter(Double.class, new JsonUtil.NumberTypeAdapter(Double.class))
                .serializeNulls()
                .create();
    }
}
