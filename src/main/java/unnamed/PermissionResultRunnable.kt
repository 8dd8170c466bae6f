/*
 * Holds a permission result until it is run, then passes it to the subclass. If it is run before
 * setResult, both arrays are null.
 */
package unnamed

/**
 * The answer to a permission request made through Utility.requestPermissions: the activity that
 * receives the result gives it with setResult and runs this, which calls onRequestPermissionsResult.
 */
abstract class PermissionResultRunnable : Runnable {
    private var permissions: Array<String>? = null
    private var grantResults: IntArray? = null

    /**
     * Returns this so that the result can be set and the runnable posted in one expression.
     */
    fun setResult(permissions: Array<String>?, grantResults: IntArray?): PermissionResultRunnable {
        this.permissions = permissions
        this.grantResults = grantResults
        return this
    }

    override fun run() = onRequestPermissionsResult(permissions, grantResults)

    abstract fun onRequestPermissionsResult(permissions: Array<String>?, grantResults: IntArray?)
}
