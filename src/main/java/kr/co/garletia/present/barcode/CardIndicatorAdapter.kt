/*
 * Draws one page-indicator dot per element, casting each element to CardPageItem and picking the
 * on or off drawable from isSelected. The caller keeps the list, flips isSelected and calls
 * notifyItemChanged so that the dots are redrawn; IntroActivity drives it this way for its five
 * tutorial pages.
 */
package kr.co.garletia.present.barcode

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.res.DrawableRes
import app.ui.binding.CardIndicatorItemBinding
import app.auth.CardPageItem

class CardIndicatorAdapter(private val items: ArrayList<Any>, private val context: Context) : RecyclerView.Adapter<CardIndicatorAdapter.IndicatorViewHolder>() {

    inner class IndicatorViewHolder(private val binding: CardIndicatorItemBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bindIndicator(data: CardPageItem) {

            // Both branches set the background, so a recycled dot always reflects the state of the
            // item it is now bound to.
            if(data.isSelected) binding.ivIndicator.setBackground(ContextCompat.getDrawable(context, DrawableRes.card_indicator_on))
            else binding.ivIndicator.setBackground(ContextCompat.getDrawable(context, DrawableRes.card_indicator_off))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IndicatorViewHolder {
        val binding = CardIndicatorItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return IndicatorViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: IndicatorViewHolder, position: Int) {
        holder.bindIndicator(items.get(position) as CardPageItem)
    }
}
