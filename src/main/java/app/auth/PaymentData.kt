package app.auth

data class PaymentData(
    val barcodeVo: BarcodeVo? = null,
    val setting: PaymentSettings? = null,
    val info: BarcodeInfo? = null
) {
    /**
     * The label reads "Data", not PaymentData, so logs show that name.
     */
    override fun toString(): String =
        "Data(barcodeVo=$barcodeVo, setting=$setting, info=$info)"
}
