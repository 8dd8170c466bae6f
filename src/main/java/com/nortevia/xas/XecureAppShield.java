/*
 * Runs app self-protection checks by loading two native libraries and passing the APK path,
 * library paths, signer certificate bytes and server settings to native CheckApp methods, which
 * return an integer status. When live update is on, loadXAS first refreshes a private copy of the
 * core library under the app's files directory and loads that copy instead of the bundled one. One
 * shared instance keeps the configuration set by setXASContext, setSSLConfig and setHashFunction,
 * and setXASContext must run first because the service URL is built from its domain. The
 * anti-debugging and anti-rooting entry points load the same libraries when they are not yet
 * loaded, run the Java-side detector, then call the matching native function.
 */
package com.nortevia.xas;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import com.android.apksig.ApkVerifier;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.X509Certificate;
import java.util.Properties;

/*
* Xas library
* */
public class XecureAppShield {
	/**
	 * Created eagerly and returned by getInstance, so every caller shares the fields below.
	 */
	private static XecureAppShield xasInstance = new XecureAppShield();
	/**
	 * setSSLConfig forwards its TLS settings to this shared config.
	 */
	private static XASConfig _xasConfig = XASConfig.getInstance();

	public final int SUCCESS_CODE = 0;
	public final int UPDATE_CODE = -1;
	public final int ROOTED_KERNEL_STATUS = 1;

	public boolean UPDATE_RESULT = false;
	public boolean LOGIN_SUCCESS = false;
	public boolean SHOW_RESULT = false;

	// Path
	public final String COPY_PATH = "/files";
	/**
	 * Subfolder of the files directory; if it exists, its library replaces the working copy on the
	 * next load and the folder is then deleted.
	 */
	public final String TEMP_PATH = "/temp";
	public final String LIB_NAME = "libXAS_jni.so";
	/**
	 * Properties file whose so.version key is read both from the APK assets and from the private
	 * copy to decide whether the copy is outdated.
	 */
	public final String LIB_VERSION = "library.properties";

	public HttpConnector httpConn = null;

	// so 로드 여부
	private boolean mLoadLibrary = false;
	/**
	 * Load flags are per process, so each library is loaded at most once through these paths.
	 */
	private boolean mXasSoLibLoad = false;
	private boolean mXCryptoSoLibLoad = false;

	/**
	 * Assigned from SDK_INT at the start of each checkApp variant, before loadXAS, because
	 * getSOPath and copyLibraryToPrivate branch on it.
	 */
	private int mSDKVersion;
	/**
	 * Library paths handed to the native CheckApp overloads used on SDK 9 and later.
	 */
	private String mCMVPPath;
	private String mSOPath;
	private String mAPKPath;
	private String soUpdateUrl;
	private String mPhone_number = null;
	private String mPhone_imei = null;
	private String mIdentifier = null;
	private String identifier;
	private String strToken;
	private boolean SO_LIVE_UPDATE = false;
	private String XAS_DOMAIN = null;
	private String XAS_APP_ID = null;
	private String XAS_APP_VER = null;
	private int nSID = 0;
	/**
	 * Passed unchanged as hashFunc to CheckApp; setHashFunction replaces it.
	 */
	private int mHashID = 2;
	private boolean mBase64Enable = false;
	/**
	 * Defaults sent with the TLS-aware CheckApp overloads until setSSLConfig changes them.
	 */
	private int mSslType = 0;
	private int mSslVersion = 1;

	private XecureAppShield() {

	}

	/**
	 * Copies the stream to the path in 1024-byte chunks, overwriting any existing file, and closes
	 * the caller's stream as well.
	 */
	private void copyFile(InputStream in, String str) throws IOException {
		FileOutputStream outputStream = new FileOutputStream(str);
		BufferedInputStream bis = new BufferedInputStream(in);
		BufferedOutputStream bos = new BufferedOutputStream(outputStream);
		int len = 0;

		byte[] buf = new byte[1024];

		while ((len = bis.read(buf, 0, 1024)) != -1)
			bos.write(buf, 0, len);

		// Closing the buffered writer first flushes its remaining bytes before the underlying file
		// stream is closed.
		bos.close();
		bis.close();
		outputStream.close();
		in.close();
	}

	/**
	 * Keeps /data/data/<package>/files/libXAS_jni.so current. If the copy or its version file is
	 * missing, it copies the library and writes the version. If the temp folder exists, its
	 * library wins. Otherwise it copies only when the APK version is higher. Exceptions are
	 * swallowed and the target path is returned either way; loadXAS catches a failed load.
	 */
	private String copyLibraryToPrivate(Context context) {
		AssetManager assetMgr = context.getResources().getAssets();
		File copyDirectory = null;
		try {
			// The bundled version is read first; if the asset is absent, the exception skips every
			// copy step.
			BufferedInputStream bis = new BufferedInputStream(assetMgr.open(LIB_VERSION));
			Properties prop = new Properties();
			prop.load(bis);
			String soVersionFromApk = prop.getProperty("so.version");
			bis.close();

			copyDirectory = new File("/data/data/" + context.getPackageName() + COPY_PATH);

			if (!copyDirectory.exists())
				copyDirectory.mkdirs();

			File directory = new File(copyDirectory.getPath());
			// An existing install counts only when both the library and its version file are
			// present.
			if (new File(directory.getPath(), LIB_NAME).exists() && new File(directory.getPath(), LIB_VERSION).exists()) {
				File tempPathFile = new File(copyDirectory.getPath() + TEMP_PATH);
				if (tempPathFile.exists()) {
					// The temp case copies the staged library but leaves the version file
					// unchanged.
					InputStream in = new FileInputStream(copyDirectory.getPath() + TEMP_PATH + "/" + LIB_NAME);
					String str = "/data/data/" + context.getPackageName() + COPY_PATH + "/" + LIB_NAME;
					copyFile(in, str);
					deleteFolder(tempPathFile);
				} else {
					File versionProp = new File(directory.getPath(), LIB_VERSION);
					BufferedInputStream inStream = new BufferedInputStream(new FileInputStream(versionProp));
					// Loading into the same Properties overwrites so.version with the private
					// value; the APK value was saved in soVersionFromApk beforehand.
					prop.load(inStream);
					String soVersionFromPrivate = prop.getProperty("so.version");
					inStream.close();

					// Versions compare as decimal numbers: APK 2.1 against private 2.0 triggers a
					// copy, while equal values keep the existing copy. A missing or non-numeric
					// value throws and is swallowed.
					if (Double.parseDouble(soVersionFromApk) > Double.parseDouble(soVersionFromPrivate)) {
						// APK so.version > Private so.version
						// Core 라이브러리를 Private로 덮어씌운다.
						if (mSDKVersion >= 9) {
							// On SDK 9 and later the source is the installed native library
							// directory rather than the asset.
							InputStream srcLibFile = new FileInputStream(getSOPath(context) + "/" + LIB_NAME);
							String dstFilePath = "/data/data/" + context.getPackageName() + COPY_PATH + "/" + LIB_NAME;
							copyFile(srcLibFile, dstFilePath);
						} else {
							InputStream in = assetMgr.open(LIB_NAME);
							String str = "/data/data/" + context.getPackageName() + COPY_PATH + "/" + LIB_NAME;
							copyFile(in, str);
						}
						BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(new File(directory.getPath(), LIB_VERSION)));
						// Sets the APK version again because the load above replaced it, then
						// stores the file.
						prop.setProperty("so.version", soVersionFromApk);
						prop.store(out, null);
						out.close();
					}
				}
			} else {
				if (mSDKVersion >= 9) {
					InputStream srcLibFile = new FileInputStream(getSOPath(context) + "/" + LIB_NAME);
					String dstFilePath = "/data/data/" + context.getPackageName() + COPY_PATH + "/" + LIB_NAME;
					copyFile(srcLibFile, dstFilePath);
				} else {
					InputStream in = assetMgr.open(LIB_NAME);
					String str = "/data/data/" + context.getPackageName() + COPY_PATH + "/" + LIB_NAME;
					copyFile(in, str);
				}

				BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(new File(directory.getPath(), LIB_VERSION)));
				prop.setProperty("so.version", soVersionFromApk);
				prop.store(out, null);
				out.close();
			}
		} catch (Exception e) {
		}

		return "/data/data/" + context.getPackageName() + COPY_PATH + "/" + LIB_NAME;
	}

	/**
	 * Deletes depth-first, removing files and subfolders before the directory itself, and returns
	 * only the result of that final delete.
	 */
	private boolean deleteFolder(File dir) {
		File fileList[] = dir.listFiles();
		int lenth = fileList.length;

		if (lenth > 0) {
			for (int i = 0; i < lenth; i++) {
				if (fileList[i].isFile()) {
					fileList[i].delete();
				} else {
					deleteFolder(fileList[i]);
				}
			}
		}

		return dir.delete();
	}

	/**
	 * Returns the installed package's publicSourceDir, or null when the lookup fails; used by both
	 * the signature verifier and native code.
	 */
	private String getAPKPath(Context context) {
		PackageManager manager = context.getPackageManager();
		ApplicationInfo appInfo = null;
		String packageName = null;

		try {
			packageName = context.getApplicationContext().getPackageName();
			appInfo = manager.getApplicationInfo(packageName, 0);
		} catch (Exception e) {
		}

		if (appInfo == null)
			return null;

		return appInfo.publicSourceDir;
	}

	// Method : Instance 생성
	public synchronized static XecureAppShield getInstance() {
		return xasInstance;
	}

	// Method : SO 파일 Path
	private String getSOPath(Context context) {
		// Returns nativeLibraryDir only when mSDKVersion is 9 or more, else null.
		String nativeLibPath = null;

		if (mSDKVersion >= 9)
			nativeLibPath = context.getApplicationInfo().nativeLibraryDir;

		return nativeLibPath;
	}

	/**
	 * For s = "XAS_jni" it loads /data/data/<package>/lib/libXAS_jni.so, and it returns false when
	 * the file is absent or linking fails.
	 */
	private boolean loadSO(Context context, String s) {
		StringBuilder strpath = new StringBuilder(128);

		strpath.append("/data/data/").append(context.getPackageName());
		strpath.append("/lib/lib").append(s).append(".so");
		File path = new File(strpath.toString());

		new StringBuilder().append("## strlibpath : ").append(strpath);

		if (path.exists()) {
			try {
				System.load(strpath.toString());
				return true;
			} catch (UnsatisfiedLinkError error) {
				error.printStackTrace();
				return false;
			}
		}

		return false;
	}

	private boolean loadXAS(Context context, boolean SO_LIVE_UPDATE) {
		String str_soName = null;
		boolean result = true;

		// The copy runs before any load so that an updated or staged library is the one loaded
		// below.
		if (SO_LIVE_UPDATE)
			str_soName = copyLibraryToPrivate(context);

		try {
			// The crypto library is loaded before the core library; its path is recorded only on
			// the first load.
			if (!mXCryptoSoLibLoad) {
				System.loadLibrary("XecureCrypto");
				mCMVPPath = getSOPath(context) + "/libXecureCrypto.so";
				mXCryptoSoLibLoad = true;
			}
			if (SO_LIVE_UPDATE) {
				// The private copy is loaded once, and mSOPath points at it for CheckApp.
				if (str_soName != null && !mLoadLibrary) {
					System.load(str_soName);
					mLoadLibrary = true;
					mSOPath = str_soName;
				}
			} else {
				// With live update off, any private copy left by an earlier live-update run is
				// removed and the bundled library is used.
				File copyFile = new File("/data/data/" + context.getPackageName() + COPY_PATH + "/" + LIB_NAME);
				if (copyFile.exists())
					copyFile.delete();

				if (!mXasSoLibLoad) {
					System.loadLibrary("XAS_jni");
					mXasSoLibLoad = true;
				}
				mSOPath = getSOPath(context) + "/libXAS_jni.so";
			}

			// Refreshed on every call, since the signature check and CheckApp both read it.
			mAPKPath = getAPKPath(context);
		} catch (UnsatisfiedLinkError error) {
			result = false;
		} catch (Exception e) {
			result = false;
		}

		return result;
	}

	private native void AntiDebug();

	private native void AntiDebug(boolean ret);

	private native void AntiRoot();

	/**
	 * The overloads taking solibPath and cmvpLibPath are called on SDK 9 and later; the trailing
	 * int pair carries TLS settings, and the boolean variant is used by checkAppSkip with true.
	 */
	private native int CheckApp(String url, String appinfo, String apkPath, String solibPath, String cmvpLibPath, int hashFunc, boolean isBase64, byte[] abByte, int record_number);

	private native int CheckApp(String url, String appinfo, String apkPath, String solibPath, String cmvpLibPath, int hashFunc, boolean isBase64, byte[] abByte, int record_number, boolean skip);

	private native int CheckApp(String url, String appinfo, String apkPath, String solibPath, String cmvpLibPath, int hashFunc, boolean isBase64, byte[] abByte, int record_number, int sslType, int sslVersion);

	private native int CheckApp(String url, String appinfo, String apkPath, int hashFunc, boolean isBase64, byte[] abByte, int record_number);

	private native int CheckApp(String url, String appinfo, String apkPath, int hashFunc, boolean isBase64, byte[] abByte, int record_number, boolean skipUseDevConn);

	private native int CheckApp(String url, String appinfo, String apkPath, int hashFunc, boolean isBase64, byte[] abByte, int record_number, int sslType, int sslVersion);

	private native void CmvpInit(String cmvpLibPath);

	public native int SOUpdate(String str);

	public native String GetErrorMsg(int errorCode);

	/**
	 * Ends the CPU-time measurement begun by antiDebugTimeCountStart; its limits come from
	 * setSecLimitTime or setMilliSecLimitTime.
	 */
	public void antiDebugTimeCountEnd() {
		DebugDetector.cpuTimeDetectFinish();
	}

	public void antiDebugTimeCountStart() {
		DebugDetector.cpuTimeDetectStart();
	}

	public void antiDebugging(Context context) {
		Context c = context;
		DebugDetector debugDetector = new DebugDetector(c);

		// The crypto path is built from nativeLibraryDir directly, so this entry point does not
		// depend on mSDKVersion being set.
		if (!mXCryptoSoLibLoad) {
			System.loadLibrary("XecureCrypto");
			mCMVPPath = c.getApplicationInfo().nativeLibraryDir + "/libXecureCrypto.so";
			mXCryptoSoLibLoad = true;
		}

		if (!mXasSoLibLoad) {
			System.loadLibrary("XAS_jni");
			mXasSoLibLoad = true;
		}

		// detectDebugger must run first. Its result in DebugDetector.flagResult is what the native
		// side receives.
		debugDetector.detectDebugger();
		new StringBuilder().append("[test]detectDebugger - debugDetector.detectDebugger() : ").append(DebugDetector.flagResult);
		AntiDebug(DebugDetector.flagResult);
	}

	public void antiRooting(Context context) {
		Context c = context;
		RootDetector rootDetector = new RootDetector(c);
		if (!mXCryptoSoLibLoad) {
			System.loadLibrary("XecureCrypto");
			mCMVPPath = c.getApplicationInfo().nativeLibraryDir + "/libXecureCrypto.so";
			mXCryptoSoLibLoad = true;
		}
		if (!mXasSoLibLoad) {
			System.loadLibrary("XAS_jni");
			mXasSoLibLoad = true;
		}
		// The Java-side root detection runs before the native AntiRoot call.
		rootDetector.detectRoot();
		AntiRoot();
	}

	public int checkApp(Context context) {
		new StringBuilder().append("testlog this.XAS_DOMAIN : ").append(this.XAS_DOMAIN);
		// -100 means the libraries could not be loaded and -110 means the native call threw.
		int n = -100;
		mSDKVersion = android.os.Build.VERSION.SDK_INT;

		if (this.loadXAS(context, SO_LIVE_UPDATE)) {
			byte[] signing = null;
			try {
				// The loop keeps the DER encoding of the last signer certificate. If verification
				// throws, signing stays null, and the length access in the call below throws,
				// which the catch turns into -110.
				ApkVerifier.Result apkVer = new ApkVerifier.Builder(new File(mAPKPath)).build().verify();
				for (X509Certificate signerInfo : apkVer.getSignerCertificates()) {
					signing = signerInfo.getEncoded();
				}
			} catch (Exception e) {
			}

			try {
				if (mSDKVersion >= 9) {
					// The endpoint is the domain plus "xasservice.do", so the domain needs a
					// trailing slash; appinfo joins id and version, for example "A1" and "1.0"
					// give "A1|1.0".
					n = CheckApp(XAS_DOMAIN + "xasservice.do", XAS_APP_ID + "|" + XAS_APP_VER, mAPKPath, mSOPath, mCMVPPath, mHashID, mBase64Enable, signing, signing.length, mSslType, mSslVersion);
				} else {
					n = CheckApp(XAS_DOMAIN + "xasservice.do", XAS_APP_ID + "|" + XAS_APP_VER, mAPKPath, mHashID, mBase64Enable, signing, signing.length, mSslType, mSslVersion);
				}
			} catch (Exception e) {
				e.printStackTrace();
				n = -110;
			}
		} else {
			n = -100;
		}

		return n;
	}

	/**
	 * Same flow as checkApp, but it calls the overloads with skip set to true instead of the TLS
	 * settings.
	 */
	public int checkAppSkip(Context context) {
		int n = -100;
		mSDKVersion = android.os.Build.VERSION.SDK_INT;
		if (this.loadXAS(context, SO_LIVE_UPDATE)) {
			byte[] signing = null;
			try {
				ApkVerifier.Result apkVer = new ApkVerifier.Builder(new File(mAPKPath)).build().verify();
				for (X509Certificate signerInfo : apkVer.getSignerCertificates()) {
					signing = signerInfo.getEncoded();
				}
			} catch (Exception e) {
			}
			try {
				if (mSDKVersion >= 9) {
					n = CheckApp(XAS_DOMAIN + "xasservice.do", XAS_APP_ID + "|" + XAS_APP_VER, mAPKPath, mSOPath, mCMVPPath, mHashID, mBase64Enable, signing, signing.length, true);
				} else {
					n = CheckApp(XAS_DOMAIN + "xasservice.do", XAS_APP_ID + "|" + XAS_APP_VER, mAPKPath, mHashID, mBase64Enable, signing, signing.length, true);
				}
			} catch (Exception e) {
				n = -110;
			}
		} else {
			n = -100;
		}

		return n;
	}

	public String getAppId() {
		return XAS_APP_ID;
	}

	public String getAppver() {
		return XAS_APP_VER;
	}

	/**
	 * Returns null until setXASContext has supplied a domain.
	 */
	public String getCheckSecureSessioinUrl() {
		if (this.XAS_DOMAIN == null)
			return null;

		return this.XAS_DOMAIN + "jsp/checkSecureSession.jsp";
	}

	public String getSID() {
		// Formats as eight uppercase hex digits, so 255 becomes "000000FF".
		return String.format("%08X", this.nSID);
	}

	public String getToken() {
		return strToken;
	}

	public String getUpdateURL() {
		return XAS_DOMAIN + soUpdateUrl;
	}

	public String getXASDomain() {
		return XAS_DOMAIN;
	}

	public void setHashFunction(int hashFunction) {
		mHashID = hashFunction;
	}

	public void setMilliSecLimitTime(long lMillisec) {
		DebugDetector.setMilliSecLimit(lMillisec);
	}

	/**
	 * Stored for the next CheckApp call and also forwarded to the shared config.
	 */
	public void setSSLConfig(int sslType, int sslVersion) {
		mSslType = sslType;
		mSslVersion = sslVersion;
		_xasConfig.setTlsConfig(sslType, sslVersion);
	}

	/**
	 * Forwards to a static limit in DebugDetector, so it applies to every detector instance.
	 */
	public void setSecLimitTime(long lSec) {
		DebugDetector.setSecLimit(lSec);
	}

	/**
	 * Must run before any checkApp variant; liveUpdate chooses between the private copy and the
	 * bundled library in loadXAS, and the HttpConnector targets the same service URL.
	 */
	public void setXASContext(String domain, String appId, String appVer, boolean liveUpdate) {
		this.XAS_DOMAIN = domain;
		this.XAS_APP_ID = appId;
		this.XAS_APP_VER = appVer;
		this.SO_LIVE_UPDATE = liveUpdate;
		this.httpConn = new HttpConnector(this.XAS_DOMAIN + "xasservice.do");
	}

	/**
	 * Same steps as checkAppSkip(Context), including the skip flag set to true.
	 */
	public int checkAppSkip(Context context, String urlStr) {
		new StringBuilder().append("testlog this.XAS_DOMAIN : ").append(this.XAS_DOMAIN);
		int n = -100;
		mSDKVersion = android.os.Build.VERSION.SDK_INT;

		if (this.loadXAS(context, SO_LIVE_UPDATE)) {
			byte[] signing = null;
			try {
				ApkVerifier.Result apkVer = new ApkVerifier.Builder(new File(mAPKPath)).build().verify();
				for (X509Certificate signerInfo : apkVer.getSignerCertificates()) {
					signing = signerInfo.getEncoded();
				}
			} catch (Exception e) {
			}
			try {
				if (mSDKVersion >= 9) {
					n = CheckApp(XAS_DOMAIN + "xasservice.do", XAS_APP_ID + "|" + XAS_APP_VER, mAPKPath, mSOPath, mCMVPPath, mHashID, mBase64Enable, signing, signing.length, true);
				} else {
					n = CheckApp(XAS_DOMAIN + "xasservice.do", XAS_APP_ID + "|" + XAS_APP_VER, mAPKPath, mHashID, mBase64Enable, signing, signing.length, true);
				}
			} catch (Exception e) {
				n = -110;
			}
		} else {
			n = -100;
		}

		return n;
	}

	/**
	 * Same steps as checkApp(Context), sending mSslType and mSslVersion on both SDK branches.
	 */
	public int checkApp(Context context, String urlStr) {
		int n = -100;
		mSDKVersion = android.os.Build.VERSION.SDK_INT;

		if (this.loadXAS(context, SO_LIVE_UPDATE)) {
			byte[] signing = null;
			try {
				ApkVerifier.Result apkVer = new ApkVerifier.Builder(new File(mAPKPath)).build().verify();
				for (X509Certificate signerInfo : apkVer.getSignerCertificates()) {
					signing = signerInfo.getEncoded();
				}
			} catch (Exception e) {
			}
			try {
				if (mSDKVersion >= 9) {
					n = CheckApp(XAS_DOMAIN + "xasservice.do", XAS_APP_ID + "|" + XAS_APP_VER, mAPKPath, mSOPath, mCMVPPath, mHashID, mBase64Enable, signing, signing.length, mSslType, mSslVersion);
				} else {
					n = CheckApp(XAS_DOMAIN + "xasservice.do", XAS_APP_ID + "|" + XAS_APP_VER, mAPKPath, mHashID, mBase64Enable, signing, signing.length, mSslType, mSslVersion);
				}
			} catch (Exception e) {
				e.printStackTrace();
				n = -110;
			}
		} else {
			n = -100;
		}

		return n;
	}
}
