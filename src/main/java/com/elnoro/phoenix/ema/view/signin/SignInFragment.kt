/*
 * Gathers sign-in input and forwards it to the activity-scoped SignInViewModel. The email and
 * password button passes the typed texts. Each of the three social buttons passes the hosting
 * activity and its provider. The fromCaspScreen flag travels from newInstance through the
 * arguments and is set on the view model every time the view is created.
 */
package com.elnoro.phoenix.ema.view.signin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.elnoro.phoenix.ema.domain.signin.social.Provider
import com.elnoro.phoenix.ema.viewmodel.signin.SignInViewModel
import com.kansascity.trueblue.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * The MPP account's email and password, and the Google, Facebook and Twitter buttons. The view model is the
 * activity's, which shows its results.
 */
class SignInFragment : Fragment() {

    private val signInViewModel: SignInViewModel by sharedViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_sign_in, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Falls back to false when the fragment was built without arguments.
        signInViewModel.fromCaspScreen = arguments?.getBoolean(FROM_CASP_KEY) ?: false
        val email = view.findViewById<EditText>(R.id.signInEmail)
        val password = view.findViewById<EditText>(R.id.signInPassword)
        view.findViewById<View>(R.id.signInButton).setOnClickListener {
            // The texts are read at click time, so they are current. They are passed as typed,
            // with no trimming or checks here.
            signInViewModel.onSignInClick(email.text.toString(), password.text.toString())
        }
        // A map from button id to provider sets all three listeners in a single loop.
        mapOf(R.id.signInGoogleButton to Provider.GOOGLE, R.id.signInFacebookButton to Provider.FACEBOOK,
                R.id.signInTwitterButton to Provider.TWITTER).forEach { (id, provider) ->
            view.findViewById<View>(id).setOnClickListener { signInViewModel.onSocialSignInClick(requireActivity(), provider) }
        }
    }

    companion object {
        private const val FROM_CASP_KEY = "from_casp_key"

        fun newInstance(fromCaspScreen: Boolean): Fragment = SignInFragment().apply {
            arguments = Bundle().apply { putBoolean(FROM_CASP_KEY, fromCaspScreen) }
        }
    }
}
