/*
 * Navigates between fragment-backed screens by queuing one Transaction per go or goBack call and
 * running the queued transactions one at a time. Each Transaction collects exit, add, enter and
 * remove operations from ScreenHistory, then runs them in that order on commit. Fragments are
 * added right away, and animators from WorkspaceAnimationFragment screens are joined into one
 * AnimatorSet once those fragments are visible. Counters hold the animation back until every
 * operation has reported ready; when it ends, removals are committed, history state is stored and
 * the queue moves on. Saving state cancels all pending and running work.
 */
package com.solvolio.navigation

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.solvolio.animation.onAnimationEnd
import com.solvolio.utility.android.ContextUtility
import com.solvolio.workspace.WorkspaceAnimationFragment
import java.util.ArrayDeque
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * Fragments are tagged with their screen's name, so screens equal by name share one fragment.
 */
private val Screen.tag: String
    get() = name

/**
 * [ScreenDispatcher] implementation which is responsible for navigating between fragments.
 *
 * @param activity Activity which is hosting this manager.
 * @param contentId ID of the main container view.
 * @param aboveContentId ID of the overlay container view.
 */
internal class FragmentScreenDispatcher(private val activity: AppCompatActivity, private val contentId: Int, private val aboveContentId: Int, private val belowContentId: Int) : ScreenDispatcher() {
    /**
     * Serializes navigation: a queued runner starts only after the previous transaction calls its
     * onCommitted hook or the queue is cancelled.
     */
    private val transactionQueue = TransactionQueue()

    /**
     * The transaction is created here, but ScreenHistory fills it only when the runner executes;
     * if the queue is idle, that happens before this call returns.
     */
    override fun go(navigation: ScreenNavigation, screenHistory: ScreenHistory) = synchronized(this) {
        Log.d("FragScreenDispatcher", "Navigating to ${navigation.screen.name}")

        val transaction = createTransaction(screenHistory)

        transactionQueue.addLast(TransactionRunner(transaction, {
            screenHistory.go(navigation, transaction)
            setStatusBarColor(navigation.screen)
            transaction.commit()
        }))
    }

    /**
     * The result is true whenever history can go back at call time, even if the queued runner
     * later drops the command.
     */
    override fun goBack(screenHistory: ScreenHistory): Boolean = synchronized(this) {
        if (!screenHistory.canGoBack())  return false

        val transaction = createTransaction(screenHistory)

        transactionQueue.addLast(TransactionRunner(transaction, {
            // A null screen means history gave no target, so the transaction is never committed.
            val screen = screenHistory.goBack(this, transaction)

            if (screen != null) {
                setStatusBarColor(screen)
                transaction.commit()
            } else {
                Log.e("FragScreenDispatcher", "Dropped go back command issued during transaction")
                // Calling the hook directly releases the queue; otherwise current stays set and
                // every later runner waits forever.
                transaction.onCommitted()
            }
        }))
        return true
    }

    /**
     * Saves the state of this manager to a [Bundle].
     */
    fun saveState(bundle: Bundle) {
        // Pending runners are discarded and the running transaction's animator is cancelled, so
        // its removals and history commit never happen.
        transactionQueue.cancel()

        with (bundle) {
            putInt(SAVE_KEY_STATUS_BAR_COLOR, activity.window.statusBarColor)
        }
    }

    /**
     * Restores the state of this manager from a [Bundle].
     */
    fun restoreState(bundle: Bundle) {
        with (bundle) {
            // -1 is the "absent" default, so a saved color whose int value is -1 (opaque white) is
            // never restored.
            val statusBarColor = bundle.getInt(FragmentScreenDispatcher.SAVE_KEY_STATUS_BAR_COLOR, -1)

            if (statusBarColor != -1)
                activity.window.statusBarColor = statusBarColor
        }
    }

    private fun createTransaction(screenHistory: ScreenHistory): Transaction {
        return Transaction(activity.supportFragmentManager, screenHistory, contentId, aboveContentId, belowContentId)
    }

    /**
     * Sets status bar color.
     */
    private fun setStatusBarColor(screen: Screen) {
        // The window update is skipped while the activity is finishing or destroyed.
        if (!activity.isFinishing && !activity.isDestroyed) {
            activity.window.statusBarColor = ContextUtility.obtainStyledColorAttribute(activity, screen.statusBarColor)
        }
    }

    private data class TransactionRunner(val transaction: Transaction, val run: () -> Unit)

    /**
     * Holds at most one current runner, and every method is synchronized on the queue, so addLast,
     * cancel and completion callbacks can come from different paths without starting two runners.
     */
    private class TransactionQueue {
        private val deque: ArrayDeque<TransactionRunner> = ArrayDeque()
        private var current: TransactionRunner? = null

        /**
         * Adds the given transaction to the end of the queue.
         */
        @Synchronized
        fun addLast(runner: TransactionRunner) {
            deque.addLast(runner)
            runNext()
        }

        /**
         * Cancels all transactions in this queue.
         */
        @Synchronized
        fun cancel() {
            deque.clear()
            current?.transaction?.cancel()
            // Clearing current without waiting for a callback is required, because a cancelled
            // transaction never calls onCommitted.
            current = null
        }

        @Synchronized
        private fun runNext() {
            if (current != null || deque.size == 0) return

            // The non-null assertion holds because the size was checked above.
            val runner = deque.pollFirst()!!
            // The hook is set before run because run may complete synchronously, as the dropped
            // goBack path does; onCommitted then reenters runNext on the same lock.
            runner.transaction.onCommitted = { onCommitted() }
            current = runner
            runner.run()
        }

        @Synchronized
        private fun onCommitted() {
            current = null
            runNext()
        }
    }

    /**
     * Added fragments go into one FragmentTransaction committed during commit; removed ones go
     * into a second, committed only after the animation ends.
     */
    internal class Transaction(
        private val fragmentManager: FragmentManager,
        private val history: ScreenHistory,
        private val contentId: Int,
        private val aboveContentId: Int,
        private val belowContentId: Int
    ) : ITransaction {
        override var state: Any? = null
        var onCommitted: () -> Unit = {}

        private val addTransaction = fragmentManager.beginTransaction()
        private val removeTransaction = fragmentManager.beginTransaction()
        private val animatorSet = AnimatorSet()
        /**
         * Anchoring the builder on a dummy 0-to-1 animator gives the set something to play even
         * when no screen supplies an animator, so the end listener still fires.
         */
        private val builder = animatorSet.play(ValueAnimator.ofInt(0, 1))
        private var cancelled = AtomicBoolean(false)
        private var canStart = AtomicBoolean(false)
        private var enters = AtomicInteger(0)
        private var exits = AtomicInteger(0)
        private var adds = AtomicInteger(0)
        private var removes = AtomicInteger(0)
        private val addOperations = mutableListOf<AddOperation>()
        private val removeOperations = mutableListOf<RemoveOperation>()
        private val enterOperations = mutableListOf<EnterOperation>()
        private val exitOperations = mutableListOf<ExitOperation>()

        override fun add(toAdd: ScreenNavigation) {
            addOperations.add(AddOperation(toAdd, contentId, aboveContentId, belowContentId))
        }

        override fun remove(toRemove: ScreenNavigation) {
            removeOperations.add(RemoveOperation(toRemove))
        }

        override fun enter(toEnter: ScreenNavigation) {
            enterOperations.add(EnterOperation(toEnter))
        }

        override fun exit(toExit: ScreenNavigation) {
            exitOperations.add(ExitOperation(toExit))
        }

        /**
         * Exits run first, while the outgoing fragments still exist; adds fill the fragments map
         * that enter operations read; removes are only staged here.
         */
        fun commit() {
            if (cancelled.get()) return

            val fragments = mutableMapOf<String, Fragment>()

            exitOperations.forEach { operation ->
                waitFor(exits)
                operation.execute(fragmentManager, builder) {
                    reportReady(exits)
                }
            }

            addOperations.forEach { operation ->
                waitFor(adds)
                operation.execute(fragmentManager, fragments, addTransaction) {
                    reportReady(adds)
                }
            }

            enterOperations.forEach { operation ->
                waitFor(enters)
                operation.execute(fragmentManager, fragments, builder) {
                    reportReady(enters)
                }
            }

            removeOperations.forEach { operation ->
                waitFor(removes)
                operation.execute(fragmentManager, removeTransaction) {
                    reportReady(removes)
                }
            }

            addTransaction.commitAllowingStateLoss()
            
            // canStart is set only after every operation is registered, so ready reports that fire
            // during the loops cannot start the animation early.
            canStart.getAndSet(true)
            tryStart()
        }

        /**
         * The return value is true only for the first call.
         */
        fun cancel(): Boolean {
            val cancelled = cancelled.getAndSet(true)
            animatorSet.removeAllListeners()
            animatorSet.cancel()

            return !cancelled
        }

        private fun waitFor(counter: AtomicInteger) {
            counter.getAndIncrement()
        }

        private fun reportReady(counter: AtomicInteger) {
            counter.getAndDecrement()
            tryStart()
        }

        private fun tryStart() {
            if (canStart.get()
                    && enters.get() == 0
                    && exits.get() == 0
                    && adds.get() == 0
                    && removes.get() == 0
                    && !cancelled.get()) {

                // Clearing canStart first means a later tryStart cannot attach a second end
                // listener or start the set twice.
                canStart.getAndSet(false)
                animatorSet.onAnimationEnd {
                    // cancel also removes the listeners, but this check covers a cancel that lands
                    // after the set has already ended.
                    if (!cancelled.get()) {
                        removeTransaction.commitAllowingStateLoss()
                        history.commitState(state)
                        onCommitted()
                    }
                }
                animatorSet.start()
            }
        }
    }

    private class AddOperation(
        private val toAdd: ScreenNavigation,
        private val contentId: Int,
        private val aboveContentId: Int,
        private val belowContentId: Int) : Operation() {

        fun execute(fragmentManager: FragmentManager,
                    fragments: MutableMap<String, Fragment>,
                    addTransaction: FragmentTransaction,
                    onReady: () -> Unit) {
            // Screens that are not FragmentScreen add nothing but still report ready.
            if (toAdd.screen is FragmentScreen) {
                // The dependency is added first, but it is not put into the fragments map, so an
                // enter for it falls back to findFragmentByTag.
                toAdd.screen.dependency?.let {
                    if (it is FragmentScreen) {
                        val tag = it.tag
                        var fragment = fragmentManager.findFragmentByTag(tag)

                        // An existing fragment with the same tag is reused as is; only a new
                        // fragment gets its screen stored in its arguments under "Screen".
                        if (fragment == null) {
                            fragment = it.createFragment()
                            addTransaction.add(it.level.viewId, fragment, tag)

                            with (fragment) {
                                val bundle = arguments ?: Bundle()
                                bundle.putParcelable("Screen", it)
                                arguments = bundle
                            }
                        }
                    }
                }

                val tag = toAdd.screen.tag
                var fragment = fragmentManager.findFragmentByTag(tag)

                if (fragment == null) {
                    fragment = toAdd.screen.createFragment()
                    addTransaction.add(toAdd.screen.level.viewId, fragment, tag)

                    with (fragment) {
                        val bundle = arguments ?: Bundle()
                        bundle.putParcelable("Screen", toAdd.screen)
                        arguments = bundle
                    }
                }

                // The map is needed because addTransaction is committed only after the enter loop,
                // so findFragmentByTag cannot yet see this fragment.
                fragments[tag] = fragment
            }

            onReady()
        }

        /**
         * Maps the screen level to one of the three container ids passed to the dispatcher.
         */
        private val ScreenLevel.viewId
            get() = when (this) {
                ScreenLevel.CONTENT -> contentId
                ScreenLevel.BELOW_CONTENT -> belowContentId
                ScreenLevel.ABOVE_CONTENT -> aboveContentId
            }
    }

    private class RemoveOperation(private val toRemove: ScreenNavigation) : Operation() {
        fun execute(fragmentManager: FragmentManager,
                    removeTransaction: FragmentTransaction,
                    onReady: () -> Unit) {

            // If no fragment carries the tag, nothing is removed and the operation still reports
            // ready.
            if (toRemove.screen is FragmentScreen) {
               fragmentManager
                    .findFragmentByTag(toRemove.screen.tag)
                    ?.let { fragment ->
                        removeTransaction.remove(fragment)
                    }
            }
            onReady()
        }
    }

    private class EnterOperation(val toEnter: ScreenNavigation) : Operation() {
        fun execute(fragmentManager: FragmentManager,
                    fragments: Map<String, Fragment>,
                    builder: AnimatorSet.Builder,
                    onReady: () -> Unit) {

            val tag = toEnter.screen.tag
            // The map is checked first, because fragments added in this transaction are not yet
            // known to the FragmentManager.
            val fragment = fragments[tag] ?: fragmentManager.findFragmentByTag(tag)

            fragment?.let {
                if (toEnter.screen is FragmentScreen && toEnter.animate) {
                    // For an animated WorkspaceAnimationFragment, readiness waits until the
                    // fragment is visible. Its navigate call waits until its own enter animator
                    // ends.
                    if (fragment is WorkspaceAnimationFragment) {
                        fragment.onVisible {
                            with (fragment) {
                                val animator = createEnterAnimator()
                                animator.onAnimationEnd {
                                    navigate(fragment)
                                }
                                builder.with(animator)
                                onReady()
                            }
                        }
                    } else {
                        navigate(fragment)
                        onReady()
                    }
                } else {
                    navigate(fragment)
                    onReady()
                }
            }
            // A missing fragment still reports ready, so the enter counter cannot stall the
            // transaction.
            if (fragment == null) onReady()
        }

        /**
         * Only Navigable fragments are notified, each with a fresh Bundle holding the entered
         * screen.
         */
        private fun navigate(fragment: Fragment) {
            if (fragment is Navigable) {
                Bundle().let { bundle ->
                    with (bundle) {
                        putParcelable("Screen", toEnter.screen)
                    }
                    fragment.navigate(bundle)
                }
            }
        }
    }

    private class ExitOperation(private val toExit: ScreenNavigation) : Operation() {
        fun execute(fragmentManager: FragmentManager,
                    builder: AnimatorSet.Builder,
                    onReady: () -> Unit) {

            // Only a found WorkspaceAnimationFragment adds an exit animator, and only after it is
            // visible; every other case reports ready at once.
            if (toExit.screen is FragmentScreen) {
                fragmentManager
                    .findFragmentByTag(toExit.screen.tag)
                    ?.takeIf { it is WorkspaceAnimationFragment }
                    ?.let { it as WorkspaceAnimationFragment }
                    ?.let { fragment ->
                        fragment.onVisible {
                            val animator = fragment.createExitAnimator()
                            builder.with(animator)
                            onReady()
                        }
                        // Returning the fragment keeps the chain non-null, so the elvis branch
                        // does not report ready a second time.
                        fragment
                    } ?: onReady()
            } else {
                onReady()
            }
        }
    }

    companion object {
        const val SAVE_KEY_STATUS_BAR_COLOR = "com.solvolio.navigation.FragmentScreenDispatcher:StatusBarColor"
    }
}
