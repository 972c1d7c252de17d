/*
 * The account creation screen. The create button sends four field texts to CreateAccountViewModel,
 * and the Google button hands it this activity. The Google picker's result comes back through
 * onActivityResult. Each state the view model emits comes paired with its handler and is passed to
 * handleViewState, which applies it.
 */
package com.elnoro.phoenix.ema.view.signin.createaccount

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.elnoro.phoenix.ema.util.common.handleViewState
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.signin.SignInViewState
import com.elnoro.phoenix.ema.viewmodel.signin.createaccount.CreateAccountViewModel
import com.kansascity.trueblue.R
import org.koin.androidx.viewmodel.ext.android.viewModel

class CreateAccountActivity : AppCompatActivity() {

    private val createAccountViewModel: CreateAccountViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_account)
        // Reads an EditText's current text by id each time it is called. The click passes first
        // name, last name, email and password in that order.
        val text = { id: Int -> findViewById<EditText>(id).text.toString() }
        findViewById<View>(R.id.createAccount).setOnClickListener {
            createAccountViewModel.onCreateAccountClick(text(R.id.firstName), text(R.id.lastName), text(R.id.email), text(R.id.password))
        }
        // This activity is passed in, and the picker's answer comes back through onActivityResult
        // below.
        findViewById<View>(R.id.createWithGoogle).setOnClickListener { createAccountViewModel.onGoogleClick(this) }

        // The handler cast is unchecked for the generic argument, so each emitted handler must
        // match its state.
        createAccountViewModel.viewState.observe(this, Observer<Pair<SignInViewState, ViewHandler<*>>> { pair ->
            handleViewState(pair.first, pair.second as ViewHandler<SignInViewState>, createAccountViewModel)
        })
    }

    // Google's account picker answers here.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the request code and the data are forwarded; resultCode is not passed to the view
        // model.
        createAccountViewModel.onActivityResult(requestCode, data)
    }

    companion object {
        fun newIntent(context: Context): Intent = Intent(context, CreateAccountActivity::class.java)
    }
}
