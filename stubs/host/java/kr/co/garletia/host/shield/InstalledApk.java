package kr.co.garletia.host.shield;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import com.android.apksig.ApkSigner;
import java.io.File;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import javax.security.auth.x500.X500Principal;
import org.bouncycastle.x509.X509V3CertificateGenerator;

/**
 * Stands for the app as a device holds it: installed from a signed APK. Under Robolectric the
 * app's APK (ApplicationInfo.publicSourceDir) is aapt's unsigned resource package and the package
 * manager reports no signature. This signs a copy of that package with a key made for the run
 * (apksig, v1 to v3), points the app's source dirs at the copy and has the package manager report
 * its certificate, so that what the APK carries and what the device reports are one certificate.
 */
public final class InstalledApk {

    private static File signed;
    private static X509Certificate certificate;

    private InstalledApk() {}

    /** Installs the signed APK for the running app; returns its signing certificate. */
    @SuppressWarnings("deprecation")
    public static synchronized X509Certificate install(Application app) {
        try {
            PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
            if (signed == null) {
                KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
                X500Principal name = new X500Principal("CN=" + app.getPackageName());
                X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
                generator.setSerialNumber(BigInteger.ONE);
                generator.setIssuerDN(name);
                generator.setSubjectDN(name);
                generator.setNotBefore(new Date(System.currentTimeMillis() - 86_400_000L));
                generator.setNotAfter(new Date(System.currentTimeMillis() + 365 * 86_400_000L));
                generator.setPublicKey(pair.getPublic());
                generator.setSignatureAlgorithm("SHA256WithRSAEncryption");
                X509Certificate cert = generator.generate(pair.getPrivate());

                File out = File.createTempFile("installed", ".apk");
                out.deleteOnExit();
                new ApkSigner.Builder(Collections.singletonList(
                        new ApkSigner.SignerConfig.Builder("app", pair.getPrivate(), Collections.singletonList(cert)).build()))
                    .setInputApk(new File(info.applicationInfo.publicSourceDir))
                    .setOutputApk(out)
                    .build()
                    .sign();
                signed = out;
                certificate = cert;
            }
            Signature signature = new Signature(certificate.getEncoded());
            SigningInfo signingInfo = new SigningInfo();
            shadowOf(signingInfo).setSignatures(new Signature[] {signature});
            info.signatures = new Signature[] {signature};
            info.signingInfo = signingInfo;
            for (android.content.pm.ApplicationInfo applicationInfo : new android.content.pm.ApplicationInfo[] {
                    info.applicationInfo, app.getApplicationInfo()}) {
                applicationInfo.sourceDir = signed.getPath();
                applicationInfo.publicSourceDir = signed.getPath();
            }
            return certificate;
        } catch (Exception e) {
            throw new IllegalStateException("the signed APK was not installed", e);
        }
    }
}
