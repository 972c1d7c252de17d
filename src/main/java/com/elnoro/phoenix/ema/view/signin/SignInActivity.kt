/*
 * Hosts the sign-in flow: it shows SignInFragment and routes back presses, activity results and
 * view-state updates to SignInViewModel, which Koin supplies. Each state the view model emits
 * comes paired with the ViewHandler that applies it, and handleViewState runs that pair against
 * this activity.
 */
package com.elnoro.phoenix.ema.view.signin

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import arrow.core.maybe
import com.kansascity.trueblue.R
import com.elnoro.phoenix.ema.util.common.handleViewState
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.signin.SignInViewModel
import com.elnoro.phoenix.ema.viewmodel.signin.SignInViewState
import org.koin.androidx.viewmodel.ext.android.viewModel

class SignInActivity : AppCompatActivity() {

    private val signInViewModel: SignInViewModel by viewModel()

    override fun onBackPressed() {
        // The view model is told before super, which may finish the activity.
        signInViewModel.onBackPressed()
        super.onBackPressed()
    }

    /**
     * The Google, Facebook and Twitter sign-in screens answer here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        signInViewModel.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in)
        // Only add the fragment on a fresh start; on recreation it is restored by the fragment manager
        (savedInstanceState == null).maybe {
            val transaction = supportFragmentManager.beginTransaction()
            // The flag falls back to false when the intent lacks the extra, for example an intent
            // built without newIntent.
            transaction.replace(R.id.container, SignInFragment.newInstance(intent.getBooleanExtra(FROM_CASP_KEY, false)))
            transaction.commit()
        }

        // Observing with this activity as the owner ties updates to its lifecycle; null emissions
        // are skipped, and the handler is cast unchecked to accept SignInViewState.
        signInViewModel.viewState.observe(this, Observer<Pair<SignInViewState, ViewHandler<*>>> { pair ->
            if (pair != null) {
                handleViewState(pair.first, pair.second as ViewHandler<SignInViewState>, signInViewModel)
            }
        })
    }

    companion object {
        private const val FROM_CASP_KEY = "from_casp_key"

        /**
         * fromCaspScreen defaults to false, matching the default used when the extra is read in
         * onCreate.
         */
        fun newIntent(context: Context, fromCaspScreen: Boolean = false) =
                Intent(context, SignInActivity::class.java).apply {
                    putExtra(FROM_CASP_KEY, fromCaspScreen)
                }
    }
}
