/*
 * Bundles optional barcode, settings and result-map parts.
 */
package app.auth

data class PaymentData(
    val barcodeVo: BarcodeVo? = null,
    val setting: Settings? = null,
    val resultMap: ResultMap? = null
) {
    /**
     * Prints as Data(...) rather than under the class name.
     */
    override fun toString(): String =
        "Data(barcodeVo=$barcodeVo, setting=$setting, resultMap=$resultMap)"
}
