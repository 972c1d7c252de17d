/*
 * Checks that the app starts cleanly under Robolectric. One test resolves every definition in the
 * Koin modules that the application registers, and supplies injection parameters for the types
 * that need them. The other launches LaunchActivity with no backend answering, then expects the
 * server-config error dialog and checks that its negative button finishes the activity. Koin is
 * stopped after each test so its context does not carry over into the next one.
 */
package com.elnoro.phoenix.ema

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.brightcove.player.event.EventEmitterImpl
import com.elnoro.phoenix.ema.features.video.VideoPlayerManager
import com.elnoro.phoenix.ema.services.api.config.ServerConfigApi
import com.elnoro.phoenix.ema.services.api.signin.MelvilleApi
import com.elnoro.phoenix.ema.view.launch.LaunchActivity
import com.elnoro.phoenix.ema.viewmodel.onboarding.OnboardingViewModel
import com.elnoro.phoenix.ema.viewmodel.paywall.StopPaywallViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.koin.core.parameter.parametersOf
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @After
    fun stopKoinAfterTest() = stopKoin()

    @Test
    fun everyKoinDefinitionResolves() {
        // This must hold first: only then has the application's own Koin start run, so the context
        // read below is the app's real graph.
        assertTrue(RuntimeEnvironment.getApplication() is PhoenixApplication)
        val koin = KoinContextHandler.get()
        // Keyed by primary type. Definitions that need injection parameters get them from here,
        // and every other type gets an empty parameter list. Both API types take a base URL.
        val parameters = mapOf(
            VideoPlayerManager::class to parametersOf("account", "player", "video", "name", EventEmitterImpl()),
            StopPaywallViewModel::class to parametersOf(StopPaywallViewModel.PaywallVariant.DefaultVariant),
            OnboardingViewModel::class to parametersOf(false),
            ServerConfigApi::class to parametersOf("http://127.0.0.1/"),
            MelvilleApi::class to parametersOf("http://127.0.0.1/")
        )
        // Only root-scope definitions are collected, so anything declared in a named scope is not
        // resolved here.
        val definitions = koin._modules.flatMap { module -> module.rootScope.definitions }
        // Guards against an empty or partial module list, where the loop below would pass without
        // checking anything.
        assertTrue(definitions.size > 30)
        // Any definition whose factory throws, or whose dependencies are missing, fails the test
        // through the exception.
        definitions.forEach { definition ->
            koin.get<Any>(definition.primaryType, definition.qualifier) { parameters[definition.primaryType] ?: parametersOf() }
        }
    }

    @Test
    fun withNoBackendTheServerConfigErrorDialogShowsAndCloseFinishesTheApp() {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        // Settling lets the launch's config request fail, so the error dialog is the latest one
        // shown.
        AppStart.settle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals(activity.getString(com.kansascity.trueblue.R.string.server_config_error_title),
            AppStart.visibleTexts(dialog.window!!.decorView).first())
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // The longer settle gives the close action time to finish the activity.
        AppStart.settle(200)
        assertTrue(activity.isFinishing)
    }
}
