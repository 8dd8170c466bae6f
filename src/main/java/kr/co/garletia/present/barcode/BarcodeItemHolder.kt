/*
 * Declares an item holder for MemberInfo that adds nothing to BaseItemHolder.
 */
package kr.co.garletia.present.barcode

import app.auth.MemberInfo
import base.BaseItemHolder

internal class BarcodeItemHolder : BaseItemHolder<MemberInfo>()
