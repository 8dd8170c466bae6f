/*
 * Tracks card pager selection: marks the chosen card and refreshes every indicator, dims the
 * barcode and ends its countdown unless certifying, then copies the card's payment type and
 * transaction id into the fragment.
 */
package kr.co.garletia.present.barcode

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import app.auth.CardListInfo
import app.auth.CardPageItem
import kotlin.jvm.internal.Ref

/**
 * 카드 페이지 변경 리스너
 */
internal class PageSelectionListener(
    private val items: Ref.ObjectRef<ArrayList<CardPageItem>>,
    private val indicatorAdapter: CardIndicatorAdapter,
    private val fragment: BarcodeFragment,
    private val cardListInfo: CardListInfo
) : ViewPager2.OnPageChangeCallback() {

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // no-op
    }

    override fun onPageSelected(position: Int) {
        // Reads through the shared reference each call, so a reassigned list is picked up.
        val totalItems = items.element.size

        // 선택 상태 업데이트
        for (i in 0 until totalItems) {
            // Exactly one item ends up selected; with 3 cards and position 1, only index 1 is
            // true.
            items.element[i].isSelected = (i == position)
            indicatorAdapter.notifyItemChanged(i)
        }

        if (!fragment.isCertifying) {
            fragment.binding.bgBarcodeDim.visibility = View.VISIBLE
            fragment.finishCountDown(true)
        }

        cardListInfo.data.cardList?.get(position)?.cardAttributeValue?.let { type ->
            fragment.paymentType = type
        }
        cardListInfo.data.cardList?.get(position)?.trId?.let { trId ->
            fragment.trId = trId
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
        // Any scroll-state change clears the flag, so the dimming skip lasts only until the next
        // one.
        fragment.isCertifying = false
    }
}
