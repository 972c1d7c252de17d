package com.elnoro.phoenix.ema.view.signin

import android.os.Bundle
import androidx.fragment.app.Fragment

class SignInFragment : Fragment() {

    companion object {
        private const val FROM_CASP_KEY = "from_casp_key"

        fun newInstance(fromCaspScreen: Boolean): Fragment = SignInFragment().apply {
            arguments = Bundle().apply { putBoolean(FROM_CASP_KEY, fromCaspScreen) }
        }
    }
}
