package kr.co.garletia.present.barcode

/** What the barcode screen is made for: the kind of selection that the page or a pay app returned. */
enum class BarcodeItemType {
    AMOUNT_CASH,
    SALE_COUPON,
    USE_LPOINT,
    SUBSCRIPTION,
    QUICK_CARD,
    QUICK_PAYCO,
    QUICK_LPAY
}
