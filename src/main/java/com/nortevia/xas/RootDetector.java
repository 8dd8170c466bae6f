/*
 * Runs a fixed series of root indicators and kills its own process on the first hit: build tags,
 * running services, whether "su" can be started, files under listed directories, and installed
 * packages. The package names, file names and directory paths come from native methods, so the
 * Java side only does the matching. The native library therefore has to be loaded before
 * detectRoot runs; otherwise those calls throw UnsatisfiedLinkError.
 */
package com.nortevia.xas;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RootDetector {

	Context context;
	
	public RootDetector(Context con) {
		this.context = con;
	}
	
	
	private boolean buildTagCheck() {
		String buildTags = Build.TAGS;
		// This is a substring test, so any tag string that contains "test-keys" counts.
		if (buildTags != null && buildTags.contains("test-keys")) {
			return true;
		}
		return false;
	}
	
	
	private boolean packageExistCheck() {
		ArrayList<String> installedPackages = getInstalledPackages();
		
		List<ApplicationInfo> apps = context.getPackageManager().getInstalledApplications(0);
		
		// Every native package name is compared against every installed application, so the cost
		// grows as names × apps.
		for (String pkg: installedPackages) {
			for (ApplicationInfo info: apps) {
				if (info.packageName.equals(pkg))
					return true;
			}
		}
		return false;
	}
	
	
	private boolean processesCheck() {
		ActivityManager manager =
				(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// List of running services
		List<ActivityManager.RunningServiceInfo> procList = manager.getRunningServices(400);
		
		if (procList != null) {
			for (int i = 0; i < procList.size(); i++) {
				String proc = procList.get(i).process;
				// This is a case-sensitive substring test on the service's process name.
				if (proc.contains("supersu") || proc.contains("superuser")) {
					return true;
				}
			}
		}

		return false;
	}
	
	
	private boolean execSuCommd() {
		
		try {
			// Only whether exec throws IOException decides the result; the started process's
			// output and exit code are never read.
			Runtime.getRuntime().exec("su");
		} catch (IOException e) {
			return false;
		}
		return true;
	}
	
	
	private boolean fileExistCheck() {
		ArrayList<String> filePaths = getFilePaths();
		ArrayList<String> installedFiles = getInstalledFiles();
		
		for (String fn : installedFiles) {
			for (String path: filePaths) {
				// Each file name is tried under each directory; for example, two names and three
				// paths give six existence checks.
				File rootFile = new File(path, fn);
				if (rootFile.exists()) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	
	/**
	 * Reuses the file-name list as package names: getApplicationInfo succeeds only for an
	 * installed package, and NameNotFoundException moves on to the next name.
	 */
	private boolean appPackageCheck() {
		ArrayList<String> installedFiles = getInstalledFiles();
		
		PackageManager pm = context.getPackageManager();
		for (String fn : installedFiles) {
			try {
				pm.getApplicationInfo(fn, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
		    }
		}
		
		return false;
	}

	
	public void detectRoot() {
		
		// Build tags
		if (buildTagCheck()) {
			Process.killProcess(Process.myPid());
		}

		// Running services
		if (processesCheck()) {
			Process.killProcess(Process.myPid());
		}

		// exec
		if (execSuCommd()) {
			Process.killProcess(Process.myPid());
		}
		
		// file path
		if (fileExistCheck()) {
			Process.killProcess(Process.myPid());
		}
		
		// app package name
		if (appPackageCheck()) {
			Process.killProcess(Process.myPid());
		}
		
		if (packageExistCheck()) {
			Process.killProcess(Process.myPid());
		}
	}
	
	
	private native ArrayList<String> getInstalledPackages();
	
	private native ArrayList<String> getInstalledFiles();
	
	private native ArrayList<String> getFilePaths();
}
