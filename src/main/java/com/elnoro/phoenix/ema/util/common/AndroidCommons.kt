/*
 * Groups device and display facts, preference-backed flags, section lookups and screen launches in
 * one companion object. Most preference helpers pair a writer and a reader on the same
 * PreferenceHelper file and key, so a saved value is read back by its partner, with a fixed
 * default when nothing was saved. The section lookups read PhoenixApplication.sections through
 * memoized functions. handleMarketType combines the install, update and onboarding flags into one
 * yes-or-no answer, and can run a caller's callback when it sees an install or update.
 */
package com.elnoro.phoenix.ema.util.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Build
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.WindowManager
import androidx.annotation.DimenRes
import androidx.core.app.NotificationManagerCompat
import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.syntax.function.memoize
import com.apptentive.android.sdk.Apptentive
import com.auth0.android.jwt.JWT
import com.kansascity.trueblue.R
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.RegularSection
import com.elnoro.phoenix.ema.domain.mpp.CancelledAccountStatus
import com.elnoro.phoenix.ema.domain.mpp.ExpiredAccountStatus
import com.elnoro.phoenix.ema.domain.mpp.OnHold
import com.elnoro.phoenix.ema.domain.mpp.StatusInfo
import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.view.PhotoViewerActivity
import io.reactivex.Completable
import java.io.Serializable

class AndroidCommons {
    companion object Helpers {

        /**
         * Fixed to false; no input or state changes the result.
         */
        fun isAutomation(): Boolean = false

        fun deviceInfo(): String = "$deviceBrand $deviceModel"

        fun systemInfo(): String = "Android ${Build.VERSION.RELEASE} (SDK $sdkVersion)"

        /**
         * Builds "<package name> <versionName>" for the app's own package from the application
         * context, so callers need no Context of their own.
         */
        fun appInfo(): String = PhoenixApplication.context().let {
            "${it.packageName} ${it.packageManager.getPackageInfo(it.packageName, 0).versionName}"
        }

        fun isTablet(): Boolean = isTablet(PhoenixApplication.context())

        fun dimenToPx(@DimenRes id: Int, context: Context): Int = context.resources.getDimensionPixelSize(id)

        fun getDimension(@DimenRes id: Int, context: Context): Int = dimenToPx(id, context)

        fun getDisplayWidth(context: Context): Int = getScreenWidth(context)

        fun getDisplayHeight(context: Context): Int = getScreenHeight(context)

        fun sectionContentType(name: String): String = sectionContentTypeFn(name)

        fun formatSectionName(name: String): String = SectionNameFormatter.format(name)

        /**
         * activeNetworkInfo can be null when no network is active, and comparing with true turns
         * that null into false.
         */
        fun isInternetConnected(context: Context): Boolean =
            (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true

        fun getPlatform(context: Context): String = getDeviceType(context)

        fun getAppShareName(packageName: String): String = getShareLabel(packageName)

        // The launch's form: whether the market has sections is whether the launch loaded any.
        @JvmName("handleMarketTypeOnUpdate")
        fun handleMarketType(context: Context, marketType: MarketType, isMarketKillSwitchOn: Boolean, shouldBypassCache: Boolean, isPush: Boolean, onUpdate: () -> Unit): Boolean =
            handleMarketType(context, marketType, hasGlobalSections = hasSections(), isPush = isPush, runSideEffectOnUpdate = onUpdate)

        /**
         * The install time and the last-update time stay equal until an update is installed, so
         * this keeps returning true across relaunches of the first installed build.
         */
        fun isFirstInstall(context: Context): Boolean {
            return context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime == context.packageManager.getPackageInfo(context.packageName, 0).lastUpdateTime
        }

        /**
         * Every section helper below reads this shared map, so an empty map makes them all fall
         * back to their defaults.
         */
        fun hasSections(): Boolean = PhoenixApplication.sections.isNotEmpty()

        fun hasNoSections(): Boolean = !hasSections()

        val isFeatureDisabled: Boolean
            get() = false

        fun isSdkAtLeast(sdkVersion: Int): Boolean {
            return Build.VERSION.SDK_INT >= sdkVersion
        }

        val sdkVersion: Int
            get() = Build.VERSION.SDK_INT

        val deviceBrand: String
            get() = Build.BRAND

        val deviceModel: String
            get() = Build.MODEL

        fun getOrientation(context: Context): String {
            return if (isPortrait(context)) "portrait" else "landscape"
        }

        /**
         * Returns false until saveQaEnvironmentAsync has stored a value.
         */
        fun isQaEnvironment(context: Context): Boolean {
            return PreferenceHelper.getEditor(context, "preference-is-qa-environment").sharedPreferences.getBoolean("key-is-qa-environment", false)
        }

        /**
         * The default of -1 means no code was ever saved, so any current code counts as an update.
         * For example, a saved 5 and a current 6 give true, and the result stays true until
         * saveAppVersionCode stores 6.
         */
        fun isAppUpdated(context: Context): Boolean {
            val savedAppVersionCode = PreferenceHelper.getEditor(context, "preference-app-version-code").sharedPreferences.getInt("key-app-version-code", -1)
            val currentAppVersionCode = context.packageManager
                    .getPackageInfo(context.packageName, 0).versionCode
            return savedAppVersionCode < currentAppVersionCode
        }

        fun saveAppVersionCode(context: Context) {
            val versionCode = context.packageManager
                    .getPackageInfo(context.packageName, 0).versionCode
            PreferenceHelper.getEditor(context, "preference-app-version-code")
                .put("key-app-version-code", versionCode)
        }

        /**
         * Tries the exact top-level key first, then the first RegularSection sub-section whose
         * name matches, and otherwise returns an empty string. memoize caches one result per name,
         * so later changes to PhoenixApplication.sections go unseen for names already looked up,
         * and an empty result is cached too.
         */
        var sectionContentTypeFn: (String) -> String = { sectionName: String ->
            PhoenixApplication.sections[sectionName]?.contentType
                ?: PhoenixApplication.sections.values.filterIsInstance<RegularSection>().mapNotNull { section ->
                section.subSections?.firstOrNull { it.name == sectionName }?.contentType
            }.firstOrNull() ?: ""
        }.memoize()
            private set

        /**
         * Uses the same two-step lookup as sectionContentTypeFn but returns the type, and it is
         * cached per name in the same way.
         */
        var sectionTypeFn: (String) -> String = { sectionName: String ->
            PhoenixApplication.sections[sectionName]?.type
                ?: PhoenixApplication.sections.values.filterIsInstance<RegularSection>().mapNotNull { section ->
                section.subSections?.firstOrNull { it.name == sectionName }?.type
            }.firstOrNull() ?: ""
        }.memoize()
            private set

        /**
         * Walks the RegularSection values in map order and stops at the first id match, returning
         * that section's name, or an empty string when the name is null. With no match it returns
         * the caller's default. The cache key is the pair of id and default, so the same id with
         * another default is looked up again.
         */
        var sectionNameByIdFn: (String, String) -> String = { sectionId: String, defaultSectionName: String ->
            var result = defaultSectionName
            for (section in PhoenixApplication.sections.values.filterIsInstance<RegularSection>()) {
                // Top-level sections and sub-sections both match by exact id.
                if (section.sectionId == sectionId) {
                    result = section.name ?: ""
                    break
                }
                // Sections without a matching sub-section are skipped
                val subSection = section.subSections?.firstOrNull {
                    it.sectionId == sectionId
                } ?: continue
                result = subSection.name ?: ""
                break
            }
            result
        }.memoize()
            private set

        /**
         * Completable.fromRunnable is lazy: nothing is written until the result is subscribed, and
         * the write runs on whatever scheduler the subscriber chooses.
         */
        fun saveQaEnvironmentAsync(context: Context, isQaEnvironment: Boolean): Completable {
            return Completable.fromRunnable {
                PreferenceHelper.getEditor(context, "preference-is-qa-environment")
                    .put("key-is-qa-environment", isQaEnvironment)
            }
        }

        fun saveJwtToken(context: Context, jwt: String) {
            PreferenceHelper.getEditor(context, "preference-eedition-jwt-token")
                .put("key-eedition-jwt-token", jwt)
        }

        /**
         * An empty stored string, which is also the default, returns None at once without parsing.
         * Otherwise the token survives only if validateJwtSession accepts it.
         */
        fun getJwtToken(context: Context): Option<String> {

            val jwtToken = PreferenceHelper.getEditor(context, "preference-eedition-jwt-token")
                    .sharedPreferences
                    .getString("key-eedition-jwt-token", "") as String
            return if (jwtToken.isNotEmpty()) {
                validateJwtSession(jwtToken)
            } else {
                None
            }
        }

        fun saveDirectConversion(context: Context, value: Int) {
            PreferenceHelper.getEditor(context, "preference-app-direct-conversion")
                    .put("key-app-direct-conversion", value)
        }

        fun saveOnboardingScreen(context: Context, onboarding: Boolean) {
            PreferenceHelper.getEditor(context, "preference-onboarding-screen")
                    .put("key-onboarding-screen", onboarding)
        }

        /**
         * Returns -1 until saveDirectConversion has been called.
         */
        fun getDirectConversion(context: Context): Int {

            return PreferenceHelper.getEditor(context, "preference-app-direct-conversion")
                    .sharedPreferences
                    .getInt("key-app-direct-conversion", -1)
        }

        /**
         * Returns false until saveOnboardingScreen stores true; handleMarketType reads this flag
         * in several branches.
         */
        fun isOnboardingScreen(context: Context): Boolean {

            return PreferenceHelper.getEditor(context, "preference-onboarding-screen")
                    .sharedPreferences
                    .getBoolean("key-onboarding-screen", false)
        }

        // The token is kept only while its "session" claim (in seconds) lies in the future
        private fun validateJwtSession(token: String): Option<String> {
            // Any exception while parsing the token or reading its claim ends in the catch, which
            // yields None instead of letting the exception propagate.
            try {
                val jwt = JWT(token)
                val sessionClaim = jwt.getClaim("session").asLong()
                // The current time is cut to whole seconds before the comparison. At
                // 1,700,000,000,500 ms the bound is 1,700,000,000, so a claim of 1,700,003,600
                // passes, while a claim of 1,699,999,999 or a missing claim gives None.
                return if (sessionClaim != null && sessionClaim > System.currentTimeMillis() / 1000) {
                    Some(token)
                } else {
                    None
                }
            } catch (e: Exception) {
                return None
            }
        }

        fun areNotificationsEnabled(context: Context): Boolean {
            return NotificationManagerCompat.from(context).areNotificationsEnabled()
        }

        /**
         * A null title or id becomes an empty string in the extras. The lead item list is cast to
         * Serializable for its extra, and the transition override comes right after startActivity
         * so it applies to this launch.
         */
        fun openPhotoViewer(activity: Activity, leadItems: List<LeadItem?>, currentNews: News, byLine: String) {
            val intent = Intent(activity, PhotoViewerActivity::class.java)
            // SINGLE_TOP reuses a PhotoViewerActivity already at the top of the task instead of
            // stacking a second copy.
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.putExtra("newsTitle", currentNews.title ?: "")
            intent.putExtra("leadItem", leadItems as Serializable)
            intent.putExtra("sectionName", currentNews.showsInSection)
            intent.putExtra("newsId", currentNews.id ?: "")
            intent.putExtra("newsByLine", byLine)
            intent.putExtra("newsUrlKey", currentNews.url)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.expand_in, R.anim.no_change)
        }

        fun handleMarketType(context: Context,
                             marketType: MarketType,
                             hasGlobalSections: Boolean = false,
                             isPush: Boolean = false,
                             runSideEffectOnUpdate: (() -> Unit)? = null): Boolean {
            return when (marketType) {
                MarketType.CORE -> {

                    // For both market types, a push launch returns false before any flag is read
                    // or the callback runs.
                    if (isPush) {
                        false
                    } else {
                        when {
                            // Branch order matters here. On a first install the saved version code
                            // is still -1, so isAppUpdated is also true. If onboarding was already
                            // flagged, the next branch therefore still runs the callback and
                            // returns true.
                            hasGlobalSections && isFirstInstall(context) && !isOnboardingScreen(context) -> {
                                //First install so no update happened
                                runSideEffectOnUpdate?.invoke()
                                true
                            }
                            hasGlobalSections && isAppUpdated(context) -> {
                                //Update happened
                                runSideEffectOnUpdate?.invoke()
                                true
                            }
                            // On an ordinary launch, the result is true only while the onboarding
                            // flag is unset. Without global sections, every CORE case ends in
                            // false.
                            hasGlobalSections -> {
                                //Normal scenario
                                !isOnboardingScreen(context)
                            }
                            else -> {
                                //No global sections are associated with this market
                                false
                            }
                        }
                    }
                }
                MarketType.NICHE -> if (isPush) {
                    false
                } else {
                    when {
                        // NICHE ignores sections entirely. On a first install it runs the callback
                        // yet returns false, while an update runs the callback and returns true.
                        isFirstInstall(context) -> {
                            //First install so no update happened
                            runSideEffectOnUpdate?.invoke()
                            false
                        }
                        isAppUpdated(context) -> {
                            //Update happened
                            runSideEffectOnUpdate?.invoke()
                            true
                        }
                        else -> !isOnboardingScreen(context) //Normal scenario
                    }
                }
            }
        }

        /**
         * Logs the Apptentive event first, then asks the package manager for activities that
         * accept a text/plain ACTION_SEND. If none resolve, no intent is started.
         */
        fun shareStory(activity: Activity, text: String, currentSectionTitle: String, storyTitle: String, params: Map<String, String>) {
            Apptentive.engage(activity, "share_story")
            val targetShareIntents = ArrayList<Intent>()
            val share = Intent()
            share.action = Intent.ACTION_SEND
            share.putExtra(Intent.EXTRA_TEXT, text)
            share.type = "text/plain"
            val resolver = activity.packageManager
            val resInfos = resolver.queryIntentActivities(share, 0)
            if (resInfos.isNotEmpty()) {
                for (info in resInfos) {
                    val targetShare = Intent(Intent.ACTION_SEND)
                    targetShare.type = "text/plain"
                    // Each initial intent targets one resolved package, with the package name
                    // lowercased.
                    targetShare.setPackage(info.activityInfo.packageName.toLowerCase())
                    targetShareIntents.add(targetShare)
                }

                val chooserIntent = Intent()
                // Used with startActivityForResult, ACTION_PICK_ACTIVITY returns the chosen
                // activity to the caller under request code 200 instead of launching it. The
                // section title, story title and params are attached to the base share intent.
                chooserIntent.action = Intent.ACTION_PICK_ACTIVITY
                chooserIntent.putExtra(Intent.EXTRA_TITLE, activity.getString(R.string.share_story_title))
                chooserIntent.putExtra(Intent.EXTRA_INTENT, share)
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toTypedArray())
                share.putExtra("currentSectionTitle", currentSectionTitle)
                share.putExtra("storyTitle", storyTitle)
                share.putExtra("params", params as HashMap<String, String>)
                activity.startActivityForResult(chooserIntent, 200)
            }
        }

        /**
         * Only OnHold can block, and only when purchases is false; every other status returns
         * false.
         */
        fun isMppStatusBlocking(purchases: Boolean, subscriptionStatus: StatusInfo): Boolean {
            return when (subscriptionStatus) {
                is OnHold -> !purchases
                is ExpiredAccountStatus -> false
                is CancelledAccountStatus -> false
                else -> false
            }
        }

        /**
         * Known package names map to fixed labels. Any other name falls back to "Share " plus the
         * name, so "com.example.app" gives "Share com.example.app".
         */
        fun getShareLabel(packageName: String): String {
            return when (packageName) {
                "com.android.mms" -> "Share SMS"
                "com.google.android.gm" -> "Share Gmail"
                "com.twitter.android" -> "Share Twitter"
                "com.google.android.apps.plus" -> "Share Google+"
                "com.facebook.katana" -> "Share Facebook"
                "com.android.email" -> "Share Email"
                else -> "Share $packageName"
            }
        }

        fun getAndroidId(context: Context): String = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

        fun getDeviceType(context: Context): String = if (isTablet(context)) "tablet" else "phone"

        /**
         * A null context gives 0 instead of a failure.
         */
        fun getDimensionPixelSizeOrZero(resourceId: Int, context: Context?): Int = context?.resources?.getDimensionPixelSize(resourceId) ?: 0


        /**
         * Converts the screen width to dp, scales it, and floors it at 360 before converting back
         * to px. For example, 1080 px at density 3 is 360 dp, which scales to 126.5625, so the
         * floor applies and the result is 1080. Likewise, 2560 px at density 2 is 1280 dp, which
         * scales to 450 and returns 900.
         */
        fun getScaleFactor(context: Context): Float {
            val density = getDisplayDensity(context)
            val rawWidth = scaleByFactor(getScreenWidth(context) / density)
            val compatWidth = if (rawWidth > 360f) rawWidth else 360f
            return compatWidth * density
        }

        fun scaleByFactor(value: Float): Float = value * 0.3515625f

        /**
         * Reads the default display's metrics through WindowManager, where density is the factor
         * from dp to px.
         */
        fun getDisplayDensity(context: Context): Float {
            val metrics = DisplayMetrics()
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            wm.defaultDisplay.getMetrics(metrics)
            return metrics.density
        }

        /**
         * Returns the default display's height in pixels; getScreenWidth below reads the width the
         * same way.
         */
        fun getScreenHeight(context: Context?): Int {
            val metrics = DisplayMetrics()
            val wm = context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            wm.defaultDisplay.getMetrics(metrics)
            return metrics.heightPixels
        }

        fun getScreenWidth(context: Context?): Int {
            val metrics = DisplayMetrics()
            val windowManager = context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            windowManager.defaultDisplay.getMetrics(metrics)
            return metrics.widthPixels
        }

        fun getStatusBarHeight(context: Context?): Int {
            context?.let {
                // getIdentifier returns 0 when the platform defines no such dimen, which is why
                // only a positive id is read.
                val resourceId = context.resources.getIdentifier("status_bar_height",
                        "dimen", "android")

                return if (resourceId > 0) {
                    context.resources.getDimensionPixelSize(resourceId)
                } else 0
            }
            return 0

        }


        /**
         * Checks run in order. "home" in any letter case without isStory gives Home. Other
         * non-empty names give Section or Story depending on isStory. An empty name gives Other,
         * even for a story.
         */
        fun getPageLevel(sectionName: String, isStory: Boolean = false): OmnitureService.PageLevel {
            return when {
                sectionName.equals("home", true) && !isStory -> OmnitureService.PageLevel.Home
                sectionName.isNotEmpty() && !isStory -> OmnitureService.PageLevel.Section
                sectionName.isNotEmpty() && isStory -> OmnitureService.PageLevel.Story
                else -> OmnitureService.PageLevel.Other
            }
        }
    }

}
