/*
 * Shows a five-page tutorial in a ViewPager with a matching dot indicator, under a transparent,
 * full-screen status bar, and logs a screen_view event on creation. setupTutorial ties three
 * things together: a CardPageItem list whose selected flags drive CardIndicatorAdapter, a
 * TutorialPagerAdapter that builds each page's image and text, and a page-change listener that
 * keeps the indicator and the dummy view in step with the current page. Each page's next button
 * either advances the pager or, on the last page, closes the activity, and it stores a show count
 * in PushSettings. Several places treat index 4 as the last page, which matches the five images.
 */
package kr.co.garletia.present.intro

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.WindowCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.analytics.TrackerManager
import app.auth.CardPageItem
import app.auth.MemberInfo
import res.R
import app.brivatia.Logger
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kr.co.garletia.domain.utils.Utility
import kr.co.garletia.present.BaseActivity
import kr.co.garletia.present.barcode.CardIndicatorAdapter
import kr.co.garletia.repository.K7Application
import storage.PushSettings
import storage.StorageManager

class TutorialActivity : BaseActivity() {
    /**
     * Visible only while the last page (index 4) is showing; onPageSelected and the next action
     * both toggle it.
     */
    private lateinit var dummyView: View
    private lateinit var tvClose: TextView

    /**
     * Captures MemberInfo as the Gson target type for trackScreenView.
     */
    class TutorialUserInfoToken : TypeToken<MemberInfo>()

    /**
     * If the stored member info is missing, not a String, or fails to parse, user_eid is "" and
     * the event is still logged.
     */
    private fun trackScreenView() {
        val sessionData = StorageManager.getOrCreate().readData(
            "Dataname_AppStorage_sec",
            "user.memberInfo",
            null
        )

        val sessionDataStr = sessionData as? String
        val userInfo = sessionDataStr?.let {
            try {
                Gson().fromJson<MemberInfo>(it, TutorialUserInfoToken().type)
            } catch (e: Exception) {
                null
            }
        }
        val userId = userInfo?.userID ?: ""

        val params = Bundle().apply {
            putString("user_eid", userId)
            putString("ScreenName", "앱시작팝업")
            putString("ScreenClass", "TutorailActivity")
        }

        TrackerManager(this).logFirebaseEvent("screen_view", params)
    }

    private fun setupTutorial() {
        Logger.d("CheckLogic", "BaseActivity >> showTutorial() ")

        // These flags let the content draw under the status bar, which is made transparent. Light
        // status bar appearance then asks for dark icons on top of it.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = Color.TRANSPARENT

        WindowCompat.getInsetsController(window, window.decorView)?.isAppearanceLightStatusBars = true

        // These lookups need the layout that onCreate sets before it calls setupTutorial.
        dummyView = findViewById(R.id.dummy_view)
        tvClose = findViewById(R.id.tv_close)

        tvClose.visibility = View.VISIBLE
        // Closing here finishes the activity without updating the tutorial show count.
        tvClose.setOnClickListener {
            finish()
        }

        // Builds one indicator item per page, with only the first selected to match the pager's
        // initial page 0. The count must stay equal to imageIds.size.
        val items = ArrayList<CardPageItem>()
        for (index in 0..<5) {
            items.add(CardPageItem(index == 0))
        }

        val indicatorRV = findViewById<RecyclerView>(R.id.recycler_indicator)
        // The cast does not copy, so the adapter sees the same list whose isSelected flags
        // onPageSelected changes later.
        val indicatorAdapter = CardIndicatorAdapter(items as ArrayList<Any>, this)
        indicatorRV.adapter = indicatorAdapter

        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        val pagerAdapter = TutorialPagerAdapter()
        // On index 4 the activity finishes; on any other page the dummy view is hidden and the
        // pager scrolls to the next page.
        pagerAdapter.setOnNextAction {
            if (viewPager.currentItem == 4) {
                finish()
            } else {
                dummyView.visibility = View.GONE
                viewPager.setCurrentItem(viewPager.currentItem + 1, true)
            }
            // Stores currentItem + 1 after the change. For example, advancing from index 0 to 1
            // stores 2, and Next on the last page stores 5.
            PushSettings.instance.setTutorialShowCount(viewPager.currentItem + 1)
        }

        viewPager.adapter = pagerAdapter

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            // Sets each item's flag so that only position is selected, then notifies every index
            // so the indicator redraws all of them.
            override fun onPageSelected(position: Int) {
                if (position == 4)
                    dummyView.visibility = View.VISIBLE
                else
                    dummyView.visibility = View.GONE

                items.forEachIndexed { idx, item ->
                    item.isSelected = idx == position
                    indicatorAdapter.notifyItemChanged(idx)
                }
            }

        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.d("CheckLogic", "BaseActivity >> onCreate() ")

        super.onCreate(savedInstanceState)

        this.setContentView(R.layout.activity_tutorial)

        trackScreenView()

        setupTutorial()
    }

    override fun onResume() {
        super.onResume()

        Logger.d("CheckLogic", "BaseActivity >> onResume() ")
        // Registers this activity as the application's current one on every resume, not only on
        // the first.
        K7Application.getInstance().setCurrentActivity(this)
    }

    override fun onStart() {
        Logger.d("CheckLogic", "BaseActivity >> onStart() ")
        super.onStart()
    }

    /**
     * The pager's page count comes from imageIds, but the text, bottom layout and margins are
     * chosen by hard-coded positions 0 to 4. Adding or removing a page means changing those checks
     * as well.
     */
    class TutorialPagerAdapter : PagerAdapter() {
        private val imageIds = intArrayOf(
            R.drawable.img_tutorial_1,
            R.drawable.img_tutorial_2,
            R.drawable.img_tutorial_3,
            R.drawable.img_tutorial_4,
            R.drawable.img_tutorial_5
        )

        override fun getCount(): Int = imageIds.size

        /**
         * Pages are keyed by their own root view, which instantiateItem returns as the page object.
         */
        override fun isViewFromObject(pager: View, `object`: Any): Boolean =
            pager === `object`


        /**
         * Each page is inflated fresh and added to the container here; destroyItem removes it again when the
         * pager drops it.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val context = container.context
            val inflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Inflated with attachToRoot false because the page is added to the container
            // explicitly at the end of instantiateItem.
            val view = inflater.inflate(R.layout.layout_tutorial, container, false)

            val tvTitle = view.findViewById<TextView>(R.id.tv_title)
            val tvSubTitle = view.findViewById<TextView>(R.id.tv_sub_title)
            val tvContent = view.findViewById<TextView>(R.id.tv_content)

            val ivTutorial = view.findViewById<ImageView>(R.id.ivTutorial)
            ivTutorial.setImageResource(imageIds[position])
            val layoutBottom = view.findViewById<View>(R.id.layoutBottom)
            // The bottom layout appears only on the last page.
            layoutBottom.visibility = if (position == 4) View.VISIBLE else View.GONE
            // onNextAction is read at click time, so an action set after the page was built still
            // applies; if it is null, the click does nothing.
            view.findViewById<TextView>(R.id.btnNext).setOnClickListener {
                onNextAction?.invoke()
            }

            // The title's top margin is 56dp on the last page and 86dp on every other page. The
            // params are assigned back so the change takes effect.
            val layoutParams = tvTitle.layoutParams as ViewGroup.MarginLayoutParams
            if (position == 4) {
                layoutParams.setMargins(0, Utility.dpToPx(56), 0, 0)
                tvTitle.layoutParams = layoutParams

                tvTitle.text = "결제 적립을 한번에"
                tvSubTitle.text = "통합바코드"
                tvContent.text =
                    "바코드 스캔으로 적립 / 할인 / 쿠폰 / 결제까지\n한번에 이용 가능!"
            } else {

                layoutParams.setMargins(0, Utility.dpToPx(86), 0, 0)
                tvTitle.layoutParams = layoutParams

                // Covers positions 0 to 3. Any other value outside 4 would leave the layout's
                // default text.
                when (position) {
                    0 -> {
                        tvTitle.text = "내가 원하는 상품 조회하는"
                        tvSubTitle.text = "재고 찾기"
                        tvContent.text =
                            "꼭 갖고 싶은 상품을\n전국 해피마트 매장에서 미리 찾고 픽업!"
                    }

                    1 -> {
                        tvTitle.text = "언제 어디서든 편하게"
                        tvSubTitle.text = "빠르고 쉬운 예약 서비스"
                        tvContent.text ="품절 전 미리 주문하는 사전예약,\n전국 어디든 택배 예약 등 다양한 서비스 제공!"
                    }

                    2 -> {
                        tvTitle.text = "필요할 때 꺼내 쓰는"
                        tvSubTitle.text = "쏘옥보관"
                        tvContent.text = "온오프라인 매장에서 구매한 상품\n보관하고 편할 때 사용!"
                    }


                    3 -> {
                        tvTitle.text = "매월 매일 할인 받는"
                        tvSubTitle.text = "구독 할인"
                        tvContent.text = "월 구독권 / 정기구독권을 구매하면\n매일매일 할인된 가격으로 득템 가능!"
                    }
                }
            }

            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        /**
         * Set by TutorialActivity through setOnNextAction and shared by every page's next button.
         */
        private var onNextAction: (() -> Unit)? = null
        fun setOnNextAction(action: (() -> Unit)?) {
            onNextAction = action
        }
    }

}
