/*
 * Kills its own process when the app is built debuggable or a debugger is attached. It also offers
 * a CPU-time stopwatch that kills the process when the measured span reaches timeLimit. The
 * stopwatch state is static and shared, and threadCpuTimeNanos counts per thread, so
 * cpuTimeDetectStart and cpuTimeDetectFinish must be called in that order on the same thread.
 */
package com.nortevia.xas;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Debug;
import android.os.Process;

import java.util.concurrent.TimeUnit;

public class DebugDetector {

	public static boolean flagResult;
	private static long start;
	private static long stop;
	/**
	 * 20 * 1000000 = 20,000,000 ns, which is 20 ms, until a setter replaces it.
	 */
	private static long timeLimit = 20 * 1000000; // nanoseconds (default 20 msec)
	private Context context;
	
	public DebugDetector(Context con) {
		this.context = con;
	}
	
	/* Get Thread CPU Time */
	public static void cpuTimeDetectFinish()
	{
		stop = android.os.Debug.threadCpuTimeNanos();
		
		long delayTime = stop - start;
		
		// Example: start 1,000,000 and stop 25,000,000 give 24,000,000 ns, which is at least
		// 20,000,000, so the process is killed; a delay exactly equal to the limit also kills.
		if (delayTime >= timeLimit) {
			Process.killProcess(Process.myPid());
		}
	}
	
	public static void cpuTimeDetectStart()
	{
		start = android.os.Debug.threadCpuTimeNanos();
	}
	
	
	private boolean debugConnCheck() {
		boolean result = Debug.isDebuggerConnected();
		
		return result;
	}
	
	
	private boolean debugFlagCheck() {
		int flagData = context.getApplicationContext().getApplicationInfo().flags;
		
		if ((0 != (flagData & ApplicationInfo.FLAG_DEBUGGABLE))) {
			// flagResult is public and static, so it exposes the latest check result to any
			// caller.
			flagResult = true;
		} else {
			flagResult = false;
		}
		return flagResult;
	}
	
	
	public void detectDebugger() {
		// App is debuggable - Detect
		if (debugFlagCheck()) {
			Process.killProcess(Process.myPid());
		}
		
		// Debugger is connected - Detect
		if (debugConnCheck()) {
			Process.killProcess(Process.myPid());
		}
	}

	
	/* Set the time limit */

	public static void setSecLimit(long sec) {
		// Example: setSecLimit(2) stores 2,000,000,000 ns; TimeUnit.convert saturates at
		// Long.MAX_VALUE instead of overflowing.
		timeLimit = TimeUnit.NANOSECONDS.convert(sec, TimeUnit.SECONDS);
	}
	
	public static void setMilliSecLimit(long milliSec) {
		timeLimit = TimeUnit.NANOSECONDS.convert(milliSec, TimeUnit.MILLISECONDS);
	}
}
