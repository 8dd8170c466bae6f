package savedstate

import android.view.View
import androidx.savedstate.R
import androidx.savedstate.SavedStateRegistryOwner

/**
 * Sets the [SavedStateRegistryOwner] associated with this View tree.
 */
fun View.setViewTreeSavedStateOwner(owner: SavedStateRegistryOwner?) {
    // Stored as a view tag under a dedicated key. Passing null clears the owner.
    setTag(R.id.view_tree_saved_state_registry_owner, owner)
}
