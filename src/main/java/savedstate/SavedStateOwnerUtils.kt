package savedstate

import android.view.View

/**
 * Sets the [SavedStateOwner] associated with this View tree.
 */
fun View.setViewTreeSavedStateOwner(owner: SavedStateOwner?) {
    // Stored as a view tag under a dedicated key. Passing null clears the owner.
    setTag(SavedStateIdRes.view_tree_saved_state_registry_owner, owner)
}
