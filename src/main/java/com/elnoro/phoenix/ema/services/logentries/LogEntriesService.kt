package com.elnoro.phoenix.ema.services.logentries

import android.util.Log
import arrow.syntax.function.memoize
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.logentries.logger.AndroidLogger
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.core.rx.AppSchedulers
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import io.reactivex.Completable
import retrofit2.HttpException
import java.util.UUID

object LogEntriesService {

    enum class SubscriptionKeys {
        EVENT,
        ERROR,
        OBJECT,
        RESPONSE
    }

    /**
     * Created on first use, not at object initialization.
     */
    private val logger by lazy {AndroidLogger.createInstance(PhoenixApplication.getContext(),true,false,false,null,0,"YOUR_LOGENTRIES_TOKEN",true) }

    private val errorIn = { className: String ->
        "Error in $className."
    }.memoize()

    /**
     * Every distinct (class, message, error) triple stays cached, so varying error text grows the
     * cache.
     */
    private val logEntriesMessage =
        { className: String, logMsg: String, errorMsg: String ->
            "${errorIn(className)} $logMsg Error Message: $errorMsg"
        }.memoize()

    // Memoized, so the same identifier is reused for every entry
    private val uniqueIdentifier = { UUID.randomUUID().toString() }.memoize()

    /**
     * Memoized per className, so device, system and app info are read once per class and then
     * reused for the process lifetime.
     */
    private val contextInformation = { className: String ->
        "${AndroidCommons.deviceInfo()}-${AndroidCommons.systemInfo()}" +
                "-${AndroidCommons.appInfo()}-$className"
    }.memoize()

    // No-op
    val logToConsole =
        { tag: String, logMsg: String -> }

    // No-op
    fun logErrorToConsole(tag: String, errorMessage: String, err: Throwable) {}

    fun logErrorToConsole(tag: String, errorMessage: String, detail: String) {}

    fun log(): (String, String) -> Unit = { tag, message -> Log.d(tag, message) }

    fun errorLog(): (String, String) -> Unit = { tag, message -> Log.e(tag, message) }

    val logFailedToGetNetworkError = { className: String, errorMsg: String ->
        val entry = logEntriesMessage(className, "Failed to Get Network.", errorMsg)
        Completable.fromAction { logger.log(entry) }
                .subscribeOn(AppSchedulers.backgroundScheduler())
    }.memoize()

    /**
     * Function to log an error to both Crashlytics and LogEntries wth a similar format of class
     * and message
     *
     * @param tag name of the class API call originates from
     * @param details [String] for the type of error as per requirements of caller
     * @param title error message to log with the cause
     * @param throwable (optional) the [Throwable] thrown for the error
     *
     * @see [FirebaseCrashlytics.log]
     * @see [FirebaseCrashlytics.recordException]
     */
    fun logError(tag: String, details: String, title: String = "", throwable: Throwable? = null) {
        // The message is logged before recordException so Crashlytics attaches it to that report.
        FirebaseCrashlytics.getInstance().log(title)
        if (throwable != null) {
            FirebaseCrashlytics.getInstance().recordException(throwable)
        }

        val entry = logEntriesMessage(tag, details, title)
        Completable.fromAction { logger.log(entry) }
            .subscribeOn(AppSchedulers.backgroundScheduler())
            .subscribe()
        // Logcat output happens on the calling thread, independent of the background LogEntries
        // send.
        Log.e(tag, "$details, $title")
    }

    fun logGoogleAccountError(className: String, errorMsg: String) {
        FirebaseCrashlytics.getInstance().log(errorMsg)
        val entry = logEntriesMessage(className, "Google account not found", errorMsg)
        Completable.fromAction { logger.log(entry) }
                .subscribeOn(AppSchedulers.backgroundScheduler())
                .subscribe()
    }

    /**
     * Function to log an http error to LogEntries with the data serialized (extracted from [HttpException])
     *
     * @param className name of the class API call originates from
     * @param error Throwable thrown by the request
     * @param pairs a list of [Pair] to log any other information
     */
    fun logHttpError(className: String, error: Throwable, vararg pairs: Pair<SubscriptionKeys, String>) {
        // Only an HttpException wrapped as the cause adds the response body. An HttpException
        // passed directly, or a response with no error body, logs just the given pairs.
        if (error.cause is HttpException) {
            (error.cause as HttpException).response()?.errorBody()?.let {
                // ResponseBody.string() consumes the body, so it can be read only once here. Later
                // readers of the same response get nothing.
                logEntries(className, *(pairs.toList() +
                        Pair(SubscriptionKeys.RESPONSE, it.string())).toTypedArray())
            } ?: logEntries(className, *pairs)
        } else {
            logEntries(className, *pairs)
        }
    }

    fun logEntries(className: String, vararg pairs: Pair<SubscriptionKeys, String>) {
        val entry = "[${uniqueIdentifier.invoke()}]-" +
                "[${contextInformation(className)}]-" +
            pairs.map { "${it.first}-${it.second}" }
        Completable.fromAction { logger.log(entry) }
                .subscribeOn(AppSchedulers.backgroundScheduler())
                .subscribe()
    }
}
