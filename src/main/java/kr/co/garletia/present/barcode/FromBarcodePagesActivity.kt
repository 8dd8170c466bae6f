/*
 * Hosts BarcodePagesFragment in the activity's frame layout and registers itself as the
 * application's current activity. Registration happens both in onCreate and in onResume.
 * savedInstanceState is passed through as the fragment's arguments, which the fragment reads for
 * its url and value. Every creation, including recreation, replaces the frame's content with a new
 * fragment.
 */
package kr.co.garletia.present.barcode

import android.os.Bundle
import android.os.PersistableBundle
import app.res.IdRes
import app.res.LayoutRes
import kr.co.garletia.present.BaseActivity
import kr.co.garletia.repository.K7Application

class FromBarcodePagesActivity : BaseActivity() {

    private var tag = FromBarcodePagesActivity::class.java.simpleName

    /**
     * This overload runs whenever the activity is created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes.activity_frombarcodepages)
        supportFragmentManager.beginTransaction().apply {
            val fragment = BarcodePagesFragment().apply {
                arguments = savedInstanceState
            }
            replace(
                IdRes.frameLayout,
                fragment
            )
            commit()
        }
        K7Application.getInstance().setCurrentActivity(this)
    }



    public override fun onPause() {
        super.onPause()
    }

    public override fun onResume() {
        super.onResume()
        // Registering again on resume keeps the application pointing at this activity after
        // another activity has claimed the slot.
        K7Application.getInstance().setCurrentActivity(this)

    }
}
