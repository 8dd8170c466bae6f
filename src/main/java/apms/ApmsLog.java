/*
 * Builds log lines prefixed with the caller's file name and line number, taken from a fresh stack
 * trace of the current thread, and hands them to printLog with a priority of 0 (verbose), 1
 * (debug), 2 (info) or 3 (error). printLog only reads logEnabled and writes nothing, so each log
 * call still pays for two stack walks but has no output.
 */
package apms;

public abstract class ApmsLog {

    public static Boolean logEnabled = true;
    public static String logTag = "APMS";
    public static final byte commaBytes[] = new byte[]{44};
    public static final byte crBytes[] = new byte[]{13};

    public static final void logVerbose(String message) {
        printLog(0, getCallerInfo(4) + "> " + message);
    }
    public static final void logError(String message) {
        printLog(3, getCallerInfo(4) + "> " + message);
    }
    public static final ThreadLocal callerState = new ThreadLocal() {
    };

    /**
     * getFileName and getLineNumber sit at the same stack depth, so one index serves both; depth 4
     * reads element 5 of two separately captured traces, and a trace shorter than that falls into
     * the catch and yields FFF or LLL.
     */
    public static final String getCallerInfo(int depth) {
        int startPos = depth + 1;
        return getFileName(startPos) + ":" + getLineNumber(startPos);
    }

    public static final String getFileName(int startPos) {
        String fileName = "FFF";
        try {
            // StackTraceElement.getFileName can itself return null when the frame has no file
            // name, so the result is not always a real name or FFF.
            fileName = Thread.currentThread().getStackTrace()[startPos].getFileName();
        } catch (Throwable th) {
            fileName = "FFF";
        }
        return fileName;
    }

    public static final String getLineNumber(int startPos) {
        String fileName = "LLL";
        try {
            fileName = String.valueOf(Thread.currentThread().getStackTrace()[startPos].getLineNumber());
        } catch (Throwable th) {
            fileName = "LLL";
        }
        return fileName;
    }

    public static final void logDebug(String message) {
        printLog(1, getCallerInfo(4) + "> " + message);
    }

    public static void printLog(int priority, String content) {
        // 실제 출력 없이 로그 사용 여부만 확인
        logEnabled.booleanValue();
    }

    public static final void logInfo(String message) {
        printLog(2, getCallerInfo(4) + "> " + message);
    }
}
