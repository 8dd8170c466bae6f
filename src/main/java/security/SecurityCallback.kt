/*
 * One object that receives the check's result code and is then run.
 */
package security

/**
 * Told the app shield's check result (XecureAppShield.checkApp: 0 when the app passes), then run,
 * by SecureManager.checkSecurityAsync.
 */
interface SecurityCallback : Runnable {
    fun onResult(result: Int)
}
