package savedstate

import android.os.Bundle
import androidx.lifecycle.Lifecycle

/**
 * Controls [SavedStateRegistry] and allows to perform recreate based on saved state.
 */
class SavedStateController private constructor(private val owner: SavedStateOwner) {
    private var attached = false

    val savedStateRegistry = SavedStateRegistry()

    /**
     * Attach the controller to [owner]. This must be called while the [owner]'s lifecycle is
     * still in the [Lifecycle.State.INITIALIZED] state.
     *
     * @throws [IllegalStateException] if owner's lifecycle state is not [Lifecycle.State.INITIALIZED].
     */
    fun performAttach() {
        val lifecycle = owner.lifecycle
        // Recreator must observe from the very first lifecycle event, so attaching is allowed only
        // before any event is dispatched.
        check(lifecycle.currentState == Lifecycle.State.INITIALIZED) {
            "Restarter must be created only during owner's initialization stage"
        }

        lifecycle.addObserver(Recreator(owner))
        savedStateRegistry.performAttach(lifecycle)
        attached = true
    }

    /**
     * Perform recreate based on [savedState].
     *
     * @throws [IllegalStateException] if owner's lifecycle state is [Lifecycle.State.STARTED] or higher.
     */
    fun performRestore(savedState: Bundle?) {
        // The attached flag lets restore attach lazily without repeating an earlier explicit
        // attach.
        if (!attached) {
            performAttach()
        }
        val lifecycle = owner.lifecycle
        // State must be restored before the owner reaches STARTED, so readers see it from the
        // start.
        check(!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            "performRestore cannot be called when owner is ${lifecycle.currentState}"
        }
        savedStateRegistry.performRestore(savedState)
    }

    /**
     * Save state of this controller into a [Bundle].
     */
    fun performSave(outBundle: Bundle) {
        savedStateRegistry.performSave(outBundle)
    }

    companion object {
        /**
         * Return a new instance of a [SavedStateController] for the given [SavedStateOwner].
         */
        @JvmStatic
        fun create(owner: SavedStateOwner): SavedStateController {
            return SavedStateController(owner)
        }
    }
}
