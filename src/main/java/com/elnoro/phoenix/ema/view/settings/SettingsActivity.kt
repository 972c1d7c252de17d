/*
 * Hosts the settings screen. The activity gives itself an up-enabled action bar and places
 * GeneralPreferenceFragment in the content area. The fragment forwards each recognised preference
 * click, the home button, resumes and two activity results to a SettingsViewModel shared with the
 * activity through Koin. It also observes the view model's viewState, which pairs a state with the
 * handler that applies it, and passes each pair to bindViewHandler. Navigation and actions are
 * decided by the view model; this file only routes events to it.
 */
package com.elnoro.phoenix.ema.view.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference

import com.kansascity.trueblue.R
import com.elnoro.phoenix.ema.util.common.bindViewHandler
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.settings.SettingsState
import com.elnoro.phoenix.ema.viewmodel.settings.SettingsViewModel

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class SettingsActivity : AppCompatActivity() {
    companion object {
        fun createIntent(context: Context) = Intent(context, SettingsActivity::class.java)

        /**
         * CLEAR_TOP with SINGLE_TOP means that if a SettingsActivity is already in the task, the
         * activities above it are cleared and that instance is reused instead of a new one being
         * stacked.
         */
        fun start(context: Context) {
            createIntent(context).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                ContextCompat.startActivity(context, this, null)
            }
        }
    }

    private fun setupActionBar() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(getString(R.string.settings_title))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupActionBar()

        // On recreation the fragment manager restores the existing fragment, so adding one again
        // would stack a second copy over it.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(
                android.R.id.content,
                GeneralPreferenceFragment()
            ).commit()
        }
    }


    /**
     * This fragment shows general preferences only.
     */
    class GeneralPreferenceFragment : PreferenceFragmentCompat() {

        companion object

        /**
         * sharedViewModel resolves the view model from the host activity's scope, so the activity
         * and this fragment use the same instance.
         */
        private val settingsViewModel: SettingsViewModel by sharedViewModel()

        /**
         * Each branch compares the clicked preference with the one found under a string-resource
         * key; handled clicks return true to consume the event, and unmatched ones fall through to
         * super.
         */
        override fun onPreferenceTreeClick(preference: Preference?): Boolean {
            when {
                preference == findPreference(getString(R.string.pref_push_alerts)) -> {
                    settingsViewModel.openSystemSettings()
                    return true
                }
                preference == findPreference(getString(R.string.pref_email_support)) -> {
                    settingsViewModel.openMessageCenter()
                    return true
                }
                preference == findPreference(getString(R.string.pref_create_account)) -> {
                    settingsViewModel.openCreateAccount()
                    return true
                }
                preference == findPreference(getString(R.string.pref_sign_in)) -> {
                    settingsViewModel.openSignIn()
                    return true
                }
                preference == findPreference(getString(R.string.pref_subscribe)) -> {
                    settingsViewModel.openSubscribe()
                    return true
                }
                preference == findPreference(getString(R.string.pref_manage_subscriptions)) -> {
                    settingsViewModel.openManageSubscriptions()
                    return true
                }
                preference == findPreference(getString(R.string.pref_sign_out)) -> {
                    settingsViewModel.signOut()
                    return true
                }
                preference == findPreference(getString(R.string.pref_crash_key)) -> {
                    settingsViewModel.triggerTestCrash()
                }
                // The switch has already toggled when the tree click arrives, so isChecked is the
                // new value.
                preference == findPreference(getString(R.string.pref_qa_environment)) -> {
                    settingsViewModel.setQaEnvironmentAndRestart(
                        (preference as SwitchPreference).isChecked
                    )
                    return true
                }
                preference == findPreference(getString(R.string.pref_customer_service)) -> {
                    settingsViewModel.openQualtricsSurvey()
                    return true
                }
            }

            return super.onPreferenceTreeClick(preference)
        }

        /**
         * setHasOptionsMenu lets onOptionsItemSelected receive the action bar's home item. The
         * observer is tied to this fragment's lifecycle, so it stops delivering once the fragment
         * is destroyed.
         */
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setHasOptionsMenu(true)

            // The handler is cast to ViewHandler<SettingsState> without a check. A handler paired
            // with a state of another type fails with ClassCastException when it runs.
            settingsViewModel.viewState.observe(this, Observer {
                bindViewHandler(
                    it.first,
                    it.second as ViewHandler<SettingsState>,
                    settingsViewModel
                )
            })
        }

        /**
         * Request code 100 refreshes the push state whatever the result. Code 1000 acts only on
         * RESULT_OK with non-null data; each missing extra is passed on as an empty string.
         */
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)

            when (requestCode) {
                100 -> {
                    settingsViewModel.refreshPushNotificationsState()
                }
                1000 -> {
                    if (resultCode == Activity.RESULT_OK) {
                        data?.let {
                            settingsViewModel.onSignInSuccess(
                                it.getStringExtra("key_user_name") ?: "",
                                it.getStringExtra("key_digital_access_name")
                                    ?: "",
                                it.getStringExtra("key_digital_access_expiration")
                                    ?: ""
                            )
                        }
                    }
                }
            }
        }

        /**
         * Home is consumed after asking the view model to finish; every other item goes to super.
         */
        override fun onOptionsItemSelected(item: MenuItem): Boolean {
            when (item.itemId) {
                android.R.id.home -> settingsViewModel.finishActivity()
                else -> return super.onOptionsItemSelected(item)
            }

            return true
        }

        /**
         * Runs on every resume, including a return from any screen opened from these preferences,
         * so the view is rebuilt each time.
         */
        override fun onResume() {
            super.onResume()
            settingsViewModel.setupSettingsView()
        }

        override fun onDestroyView() {
            super.onDestroyView()
        }
    }
}
