/*
 * Applies one navigation request to the screen it was built for. It first unwinds the back stack
 * to a popUpTo tag, searching the host fragment manager and then the child stacks of nested
 * screens. Next it closes the screen when finishing is requested and records any request key. An
 * action listener may then claim the navigation key; otherwise the pass-on or pending action is
 * resolved into a platform navigation or a native action. Screens being removed are flagged
 * through finishRequested before their stacks are popped, and pendingAction is cleared before a
 * normal return.
 */
package com.zoho.desk.platform.sdk.ui.fragments

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.sdk.navigation.NavigationKeyMatcher
import com.zoho.desk.platform.sdk.navigation.PlatformNavigator
import com.zoho.desk.platform.sdk.ui.util.DimensionUtils
import com.zoho.desk.platform.sdk.util.PlatformLogger
import com.zoho.desk.platform.sdk.view.R

/**
 * Implements a function type so the handler can be passed wherever a navigation-data callback is
 * expected; it reads and changes the state of the screen it holds.
 */
internal class NavigationDataHandler(private val screen: ScreenFragment) :
    (ZPlatformNavigationData) -> Unit {

    override fun invoke(navigationData: ZPlatformNavigationData) {

        // Runs only when a popUpTo tag is given; the target tag is referred to as it in the block
        // below.
        navigationData.popUpTo?.let {
            with(screen) {
                val backPressCallback = BackPressCallback(this)
                val fm = parentFragmentManager
                // These are the ScreenFragments of the host manager in its own order, and their
                // tags are checked for the target.
                val screenFragments =
                    fm.fragments.filterIsInstance<ScreenFragment>().map { it }
                val fragmentTags = screenFragments.mapNotNull { it.tag }
                var screensPoped = 0
                if (fragmentTags.contains(it)) {
                    // Walks from the topmost screen down, flagging each one as finishing until the
                    // target itself is flagged. For example, with tags [A, B, C] and target B, C
                    // and then B are flagged, so screensPoped is 2.
                    for (screenIndex in screenFragments.size - 1 downTo 0) {
                        val screen = screenFragments[screenIndex]
                        screen.finishRequested = true
                        screensPoped++
                        if (screen.tag == it) {
                            break
                        }
                    }
                    // The inclusive pop removes the entry named by the tag and every entry above
                    // it.
                    fm.popBackStack(it, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                    // When the number of flagged screens equals the manager's back stack entry
                    // count, the back-press callback is invoked as well. In the example, a stack
                    // of 2 entries with 2 flagged screens triggers it.
                    if (fm.backStackEntryCount == screensPoped) {
                        backPressCallback()
                    }
                } else {
                    // The target screen may live inside the child stack of a nested screen
                    val nestedParents =
                        screenFragments.filter { par -> par.isNested }

                    // Otherwise only nested screens are searched, and if there are none, popUpTo
                    // has no further effect.
                    if (nestedParents.isEmpty().not()) {
                        loop@for (nestedParent in nestedParents) {
                            val nestedFm = nestedParent.childFragmentManager
                            val nestedScreens = DimensionUtils.getScreenFragments(nestedFm)
                            if (nestedScreens.isEmpty()) continue
                            // Once any nested parent holds the target, the inner loop searches the
                            // nested parents from the last one backwards. The outer loop stops
                            // after that search, whatever its outcome.
                            if (nestedScreens.any { nestedScreen -> nestedScreen.tag == it }) {
                                for (parentIndex in nestedParents.size - 1 downTo 0) {
                                    val parentScreen = nestedParents[parentIndex]
                                    val frags =
                                        parentScreen.childFragmentManager.fragments.filterIsInstance<ScreenFragment>()
                                            .map { it }
                                    val nestedFragmentTags =
                                        frags.map { nScreen -> nScreen.tag }
                                    if (nestedFragmentTags.any { tag -> tag == it }) {
                                        parentScreen.finishRequested = true
                                        // True when the target is the second screen of the nested stack
                                        var spTo = false
                                        // Each child screen above and including the target is
                                        // flagged and lowers pendingBackStack by one. For example,
                                        // child tags [X, Y, Z] with target Y give two decrements,
                                        // and spTo is true because Y sits at index 1.
                                        for (nestedScreenIndex in frags.size - 1 downTo 0) {
                                            val nestedScreen = frags[nestedScreenIndex]
                                            nestedScreen.finishRequested = true
                                            parentScreen.pendingBackStack--
                                            if (nestedScreen.tag == it) {
                                                spTo = nestedScreenIndex == 1
                                                break
                                            }
                                        }
                                        // Flags the parent and every host screen after it. When
                                        // spTo is false, parentBackStackCount drops once per such
                                        // screen but never below zero, so a parent at index 1 of 3
                                        // screens gives at most 2 decrements.
                                        for (close_parentIndex in screenFragments.indexOf(parentScreen)..screenFragments.size - 1) {
                                            screenFragments[close_parentIndex].finishRequested =
                                                true
                                            if (spTo.not() && parentScreen.parentBackStackCount > 0)
                                                parentScreen.parentBackStackCount--
                                        }
                                        if (spTo) {
                                            val nestedParentTag = parentScreen.tag
                                            val topLevelScreen =
                                                DimensionUtils.getScreenFragments(
                                                    fm
                                                ).filter { topScreen -> topScreen.isTopLevel().not() }
                                            // Finds the parent among the non-top-level host
                                            // screens by comparing rUid with its tag. Index 0
                                            // means it is the first such screen, so the activity
                                            // is finished instead of popping.
                                            val parentTLIndex = topLevelScreen.indexOfLast { screen ->
                                                screen.zpScreen.rUid == nestedParentTag
                                            }
                                            if (parentTLIndex == 0) {
                                                parentScreen.activity?.finish()
                                                break@loop
                                            }
                                        }
                                        // The child stack is popped inclusive of the target. The
                                        // host stack pops down to the parent and removes the
                                        // parent too only when spTo is true, since flag 0 keeps
                                        // the named entry.
                                        parentScreen.childFragmentManager.popBackStack(
                                            it,
                                            FragmentManager.POP_BACK_STACK_INCLUSIVE
                                        )
                                        fm.popBackStack(
                                            parentScreen.tag,
                                            if (spTo) FragmentManager.POP_BACK_STACK_INCLUSIVE else 0
                                        )
                                        break@loop
                                    } else {
                                        // A parent that does not hold the target has one entry
                                        // popped synchronously from its child stack before the
                                        // next earlier parent is checked.
                                        parentScreen.childFragmentManager.popBackStackImmediate()
                                    }
                                }
                                break@loop
                            }
                        }
                    }
                }
            }
        }
        if (navigationData.isFinish) {
            with(screen) {
                finishRequested = true
                // Top-level screens finish themselves. Other screens are popped if they are the
                // top fragment of their parent manager, or removed by a transaction if they sit
                // lower. When not added in a parent, the pop goes to the fragment manager supplied
                // by the navigator's current state.
                if (screen.isTopLevel()) screen.finishScreen()
                else {
                    if (isAddedInParent)
                        (if (DimensionUtils.topFragment(parentFragmentManager) == screen) parentFragmentManager.popBackStack()
                        else parentFragmentManager.beginTransaction().remove(screen).commit())
                    else {
                        val stateMachine =
                            screen.platformNavigator.stateHolder.currentState()
                        stateMachine?.fragmentManagerProvider?.invoke()?.popBackStack()
                    }
                }
            }
        }

        navigationData.requestKey?.let { screen.setRequestKey(requestKey = it) }

        // The listener sees the navigation key first, or an empty key when there is none.
        // Returning true consumes it, clears the pending action and ends processing. With no
        // listener the result is null and processing continues.
        val isActionHandled = screen.actionListener?.onZPlatformAction(
            screen.zpScreen.rUid, navigationData.navigationKey ?: "",
            ActionCallback(brickLoader = screen)
        )?.also { handled -> if (handled) screen.pendingAction = null }
        if (isActionHandled == true) return

        // Pass-on data uses the screen's pass-on action; otherwise the action left pending on the
        // screen is used.
        val action =

            ( if (navigationData.isPassOn) screen.zpScreen.passOnAction
            else screen.pendingAction)

        if (action != null) {
            val fragment: Fragment? = screen.parentScreen()
            // Nested screens navigate within their own child manager and top-level ones within
            // their parent manager. Others use the parent screen's child manager, which is null
            // when there is no parent screen.
            val parent = with(screen){
                (when {
                    isNested -> childFragmentManager
                    isTopLevel() -> parentFragmentManager
                    else -> fragment?.childFragmentManager
                })
            }
            val navigator: PlatformNavigator = screen.platformNavigator
            val passData = PassDataCallback(screen)
            val resultLauncher = screen.activityResultLauncher
            val onFragmentResult = FragmentResultCallback(screen)
            val context: Context = screen.requireContext()
            // Without a nested, top level or parent host there is no container to navigate into
            val containerId: Int? =
                if (!screen.isNested && !screen.isTopLevel() && fragment == null) null
                else R.id.z_platform_container_wrapper
            // Only navigations whose IDs the action lists are candidates. A null resolver leaves
            // this null, so no platform navigation is chosen and native actions are tried.
            val navigations =
                navigator.stateHolder.navigationResolver()?.getNavigations(action.navigationIDsList)
            val navigationKey = navigationData.navigationKey
            // With a key, a navigation matching that key wins over a native action matched by the
            // key; if neither matches, the miss is only logged.
            if (navigationKey != null) {
                val navigation =
                    navigations?.firstOrNull { nav -> nav.navigationKey == navigationKey }
                when {
                    navigation != null -> navigator.navigateTo(
                        navigation, passData, navigationData, containerId, parent
                    )
                    DimensionUtils.hasMatch(
                        action.nativeActionsList, NavigationKeyMatcher(navigationKey)
                    ) -> navigator.performNativeAction(
                        context, action, resultLauncher, onFragmentResult, navigationKey, navigationData
                    )
                    else -> PlatformLogger.log(
                        "There is no navigation with key $navigationKey found in navigationList for the action ${action.actionKey}"
                    )
                }
            } else {
                // Without a key the first listed navigation is taken; failing that, the action's
                // native actions run with a null key.
                val navigation = navigations?.firstOrNull()
                when {
                    navigation != null -> navigator.navigateTo(
                        navigation, passData, navigationData, containerId, parent
                    )
                    action.nativeActionsList.isNotEmpty() -> navigator.performNativeAction(
                        context, action, resultLauncher, onFragmentResult, null, navigationData
                    )
                    else -> PlatformLogger.log(
                        "There is no navigation found in the action ${action.actionKey}"
                    )
                }
            }
        }

        // Cleared after every outcome here so that a later request does not reuse this action.
        screen.pendingAction = null
    }
}
