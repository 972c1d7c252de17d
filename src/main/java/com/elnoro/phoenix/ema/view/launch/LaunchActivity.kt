/*
 * The startup screen. It observes the launch view model's navigation events, each paired with the
 * handler that acts on it. On first creation it also reports a push opening, loads the sections
 * and checks the subscriber. The handlers then go on to home, onboarding, the error dialog or
 * finishing the app.
 */
package com.elnoro.phoenix.ema.view.launch

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import arrow.core.toOption
import com.elnoro.phoenix.ema.util.common.dispatch
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.launch.LaunchEvent
import com.elnoro.phoenix.ema.viewmodel.launch.LaunchViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class LaunchActivity : AppCompatActivity() {

    private val launchViewModel: LaunchViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The cast is unchecked for the generic argument, so each emitted handler must match the
        // event it is paired with.
        launchViewModel.navigationEvents().observe(this, Observer<Pair<LaunchEvent, ViewHandler<*>>> { pair ->
            dispatch(pair.first, pair.second as ViewHandler<LaunchEvent>, launchViewModel)
        })

        // Guarded so that a recreation does not repeat tracking, loading and the check; the
        // observer above is registered every time. The Option is Some(messageId to deliveryId)
        // only when both extras are present.
        if (savedInstanceState == null) {
            // A push of the campaign service carries its message id (_mId) and delivery id (_dId).
            launchViewModel.trackNotificationOpening(intent.getStringExtra("_mId").toOption()
                .flatMap { messageId -> intent.getStringExtra("_dId").toOption().map { messageId to it } })
            launchViewModel.loadSections(false)
            launchViewModel.checkAppSubscriber()
        }
    }
}
