/*
 * Shows the payment cards in a RecyclerView, casting each element of the shared list to CardInfo
 * when it is bound. An entry whose cardAttributeValue is "카드등록" becomes an add-card tile. Tapping
 * that tile opens /my/payment through the hosting BarcodeActivity. Any other entry shows its
 * nickname, a server-hosted background chosen by the attribute value and a masked card number.
 */
package kr.co.garletia.present.barcode

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import app.ui.binding.CardItemBinding
import kr.co.garletia.domain.utils.Utility
import app.auth.CardInfo

/**
 * items is kept by reference and read at bind time. When the add tile is tapped, context is cast
 * to BarcodeActivity, so the tap only works if context is that activity.
 */
class BarcodeAdapter(val context: Context, private val items: ArrayList<Any>) : RecyclerView.Adapter<BarcodeAdapter.CardViewHolder>() {

    inner class CardViewHolder(private val binding: CardItemBinding) : RecyclerView.ViewHolder(binding.root){

        fun bindCard(data: CardInfo, position: Int) {

            // Both branches set all four visibilities, because a recycled holder may have shown
            // the other kind of card last time.
            if("카드등록" == data.cardAttributeValue) {
                binding.btnAddCard.visibility = View.VISIBLE
                binding.tvAddCard.visibility = View.VISIBLE
                binding.tvCardNum.visibility = View.GONE
                binding.tvNickname.visibility = View.GONE
                binding.ivCardBg.setOnClickListener { view -> (context as BarcodeActivity).startPagesWithLoginChk("/my/payment", true) }
            }else{
                binding.btnAddCard.visibility = View.GONE
                binding.tvAddCard.visibility = View.GONE
                binding.tvCardNum.visibility = View.VISIBLE
                binding.tvNickname.visibility = View.VISIBLE

                // 일반 사용자 카드 등록 및 개인정보 등록 카드 => 카드 이름 / 카드 배경 변경 작업
                binding.tvNickname.text = "${data.nickName}"
                // The image path is built from the attribute value: a value v loads <server
                // url>/assets/images/native/easy_pay_card_v.png into ivCardBg.
                Glide.with(context).load("${Utility.getServerUrl()}/assets/images/native/easy_pay_card_${data.cardAttributeValue}.png").into(binding.ivCardBg)
                // naver_pay and payco entries get no masked number, and because views are recycled
                // their tvCardNum text is cleared.
                if(!"naver_pay".equals(data.cardAttributeValue) && !"payco".equals(data.cardAttributeValue)) {
                    // Only the first four characters of cardBin are shown. A null cardBin prints
                    // as the text null in the template.
                    binding.tvCardNum.text = "${data.cardBin?.substring(0, 4)}-****-****-${data.lastNum}" //0123-****-****-2345
                } else {
                    binding.tvCardNum.text = ""
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        val binding = CardItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CardViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        // Every element must be a CardInfo; an element of any other type fails this cast.
        holder.bindCard(items.get(position) as CardInfo, position)
    }
}
