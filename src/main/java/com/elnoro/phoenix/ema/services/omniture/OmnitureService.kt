/*
 * Sends analytics through the Adobe Mobile Analytics SDK from track, trackState and trackAction.
 * The other calls only write a debug log line through log. The SDK calls build their context data
 * by adding maps. In Kotlin map addition the right-hand entries win on duplicate keys, so the
 * computed page entries override caller-supplied keys of the same name.
 */
package com.elnoro.phoenix.ema.services.omniture

import android.app.Activity
import android.app.Application
import android.content.Context
import android.util.Log
import arrow.core.Option
import com.adobe.mobile.Analytics
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.analytics.NewsAnalyticsPayload
import com.elnoro.phoenix.ema.services.AnalyticsTracker
import com.elnoro.phoenix.ema.services.UserService

/**
 * The analytics service. Each call is only logged for now.
 */
class OmnitureService(
        private val application: Application,
        private val userService: UserService,
        private val activeSubscriptionService: AnalyticsTracker
) {

    /**
     * Page depth taken by trackLink and trackAppShare; here it only appears in the log line.
     */
    enum class PageLevel { Home, Section, Story, Other }

    /**
     * Each constant carries its label text, e.g. SWIPE.value is "Swipe".
     */
    enum class AppNav(val value: String) { NAVIGATION("Navigation"), SWIPE("Swipe") }

    /**
     * Joins the values with ", " after the event name, and nulls print as null. For example,
     * log("trackEngagement", "42", null, "Swipe") writes "trackEngagement 42, null, Swipe".
     */
    private fun log(event: String, vararg values: Any?) {
        Log.d("OmnitureService", "$event ${values.joinToString()}")
    }

    // The page a call is made from, as the reports name it: "section: page".
    private fun pageData(pageSection: String, pageName: String) =
            mapOf("pageSection" to pageSection, "pageName" to "$pageSection: $pageName")

    /**
     * Merges, in order, contextData (null treated as empty), the pageData pair and then pageType
     * and linkTypeId, leaving pageType out when null. For example, "sports"/"scores" with pageType
     * null yields pageSection=sports, pageName=sports: scores and linkTypeId, sent under the
     * action linkName.
     */
    fun track(pageSection: String, pageName: String, pageType: String?, linkTypeId: String, linkName: String,
              contextData: Map<String, String>?) =
            Analytics.trackAction(linkName, contextData.orEmpty() + pageData(pageSection, pageName) +
                    listOfNotNull(pageType?.let { "pageType" to it }, "linkTypeId" to linkTypeId))

    /**
     * Reports stateName as the state, with otherParameters copied by toMap into a read-only map as
     * context data.
     */
    fun trackState(context: Activity, stateName: String, activity: Activity, otherParameters: HashMap<String, String>) =
            Analytics.trackState(stateName, otherParameters.toMap())

    /**
     * The action name is actionType. The context data is otherParameters plus the page pair and a
     * stateName entry, which override same-named keys.
     */
    fun trackAction(stateName: String, activity: Activity, pageSection: String, pageName: String, actionType: String,
                    otherParameters: HashMap<String, String>) =
            Analytics.trackAction(actionType, otherParameters + pageData(pageSection, pageName) + ("stateName" to stateName))

    /**
     * The four trackEvent overloads are told apart only by their parameter lists, and each just
     * logs.
     */
    fun trackEvent(destination: String, paywallType: String, paywallEventType: String, clickedTo: String,
                   trackingMetaData: HashMap<String, String>) =
            log("trackEvent", destination, paywallType, paywallEventType, clickedTo, trackingMetaData)

    fun trackEvent(pageSection: String, pageName: String, section: String, action: String, contextData: Map<String, String>) =
            log("trackEvent", pageSection, pageName, section, action, contextData)

    /**
     * All four parameters are Strings, so arguments in the wrong order still compile.
     */
    fun trackEvent(pageContext: String, pageName: String, eventName: String, linkName: String) =
            log("trackEvent", pageContext, pageName, eventName, linkName)

    fun trackEvent(pageName: String, context: Application, action: String, value: String, params: HashMap<String, String>) =
            log("trackEvent", pageName, action, value, params)

    /**
     * The payload is logged through its toString.
     */
    fun trackPurchaseSuccess(context: Application, newsPayload: Option<NewsAnalyticsPayload>) =
            log("trackPurchaseSuccess", newsPayload)

    /**
     * Only the story id goes into the log line, not the whole News.
     */
    fun trackPaywallStory(context: Application, news: News, accessTags: String, isInternetConnected: Boolean) =
            log("trackPaywallStory", news.id, accessTags, isInternetConnected)

    /**
     * pageLevel defaults to Other and contextData to an empty map, so callers may omit both.
     */
    fun trackLink(pageSection: String, pageName: String, pageLevel: PageLevel = PageLevel.Other, linkTypeId: String,
                  linkName: String, contextData: Map<String, String> = emptyMap()) =
            log("trackLink", pageSection, pageName, pageLevel, linkTypeId, linkName, contextData)

    fun trackEngagement(newsId: String, byline: String, nav: String) = log("trackEngagement", newsId, byline, nav)

    /**
     * Logs the story id with the section, navigation, byline and platform values.
     */
    fun trackNewsPage(context: Context, news: News, sectionTitle: String, nav: String, byline: String, platform: String) =
            log("trackNewsPage", news.id, sectionTitle, nav, byline, platform)

    /**
     * The share target's app name is logged alongside the page and link details.
     */
    fun trackAppShare(sectionTitle: String, storyTitle: String, pageLevel: PageLevel, linkType: String, appName: String,
                      params: HashMap<String, String>) =
            log("trackAppShare", sectionTitle, storyTitle, pageLevel, linkType, appName, params)
}
