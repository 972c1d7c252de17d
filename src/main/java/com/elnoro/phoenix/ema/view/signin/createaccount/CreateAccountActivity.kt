package com.elnoro.phoenix.ema.view.signin.createaccount

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

class CreateAccountActivity : AppCompatActivity() {

    companion object {
        fun newIntent(context: Context): Intent = Intent(context, CreateAccountActivity::class.java)
    }
}
