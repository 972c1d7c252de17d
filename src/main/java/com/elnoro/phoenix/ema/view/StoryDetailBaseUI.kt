/*
 * Turns a News story into the HTML body of a story detail screen and fills the views around it.
 * buildContent runs the story's raw content through a chain of string stages: inner ads, highline
 * factoids, quotes and number sets, table tag rewriting, then inline images and finally videos or
 * embeds. Each stage takes the previous stage's string and returns a new one. The templates come
 * from string resources whose %name% placeholders are filled by text replacement. The public view
 * helpers set the byline, photo count, lead image, timestamp and comments screen, and report ad
 * clicks; the only kept state is the memoized byline cache.
 */
package com.elnoro.phoenix.ema.view

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import arrow.core.Try
import arrow.core.getOrElse
import arrow.syntax.function.memoize
import com.apptentive.android.sdk.Apptentive
import com.kansascity.trueblue.R
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.services.api.commons.model.Author
import com.elnoro.phoenix.ema.services.api.commons.model.HighlineFactoids
import com.elnoro.phoenix.ema.services.api.commons.model.HighlineNumberSets
import com.elnoro.phoenix.ema.services.api.commons.model.HighlineQuotes
import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import com.elnoro.phoenix.ema.services.api.commons.model.Set
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.services.api.config.model.response.MarketTimezone
import com.elnoro.phoenix.ema.util.common.TimeUtils
import com.elnoro.phoenix.ema.util.common.isLandscape
import com.elnoro.phoenix.ema.util.common.isTablet
import com.elnoro.phoenix.ema.util.common.toSectionString
import com.elnoro.phoenix.ema.util.ui.ImageProvider
import com.elnoro.phoenix.ema.util.ui.ImageRequest
import java.util.Locale

object StoryDetailBaseUI {
    /**
     * Picks one byline source in priority order. For example, writers ["A", "B"] with "By" and
     * "and" give "By A and B". memoize caches each result by its three arguments, so repeated
     * calls for an equal story reuse the first string.
     */
    val byLineText: (News, String, String) -> String = { currentNews: News, byText: String, andText: String ->
        when {
            // Video assets credit the photographer even when writers or an author are present,
            // because this branch is checked first.
            currentNews.assetType == "videoIngest" ->
                "$byText ${currentNews.photographer.orEmpty()}"
            currentNews.writers.isNotEmpty() ->
                getByLineFromWriters(currentNews, byText, andText)()
            currentNews.author != null ->
                getByLineFromAuthorNode(currentNews.author!!, byText, andText)()
            else -> ""
        }
    }.memoize()

    private fun buildAdScript(html: String,
                              context: Context,
                              ads: Ads?,
                              isTablet: Boolean,
                              isPackaged: Boolean,
                              news: News): String {
        // Chooses the tablet or phone ad unit. toString() turns a missing id into the text "null",
        // and that text goes into the script.
        val adUnit = when (isTablet) {
            true -> ads?.admob?.tablet?.adUnitId
            false -> ads?.admob?.phone?.adUnitId
        }.toString()

        // The ad script resource is appended after the HTML. PKG_B and PKG_C become "b" and "c"
        // when a second inner ad was placed, and are removed otherwise.
        return when (isPackaged) {
            true -> (html + (context.resources
                    .getString(R.string.story_detail_add_script)
                    .replace("SECTION_PLACEHOLDER", news.showsInSection.toSectionString())
                    .replace("DFP_AD_UNIT", adUnit)))
                    .replace("PKG_B", "b")
                    .replace("PKG_C", "c")
            else -> (html + (context.resources
                    .getString(R.string.story_detail_add_script)
                    .replace("SECTION_PLACEHOLDER", news.showsInSection.toSectionString())
                    .replace("DFP_AD_UNIT", adUnit)))
                    .replace("PKG_B", "")
                    .replace("PKG_C", "")
        }
    }

    /**
     * Swaps each factoid's hidden marker, such as <!-- %highline_factoid:7; hidden="1"% --> for id
     * 7, with its formatted HTML. A factoid that formats to "" just deletes its marker. A null or
     * empty list returns the HTML unchanged.
     */
    private fun addHighlineFactoids(html: String, list: List<HighlineFactoids>?, context: Context): String {
        var htmlTemp = html
        @Suppress("ControlFlowWithEmptyBody")
        if (list.isNullOrEmpty())
        else list.forEach {
            val factoid = formatFactoid(it, context)
            htmlTemp = htmlTemp.replace("<!-- %highline_factoid:${it?.id}; hidden=\"1\"% -->", factoid)
        }
        return htmlTemp
    }

    /**
     * Same marker swap as the factoids, using the highline_number marker and one formatted block
     * per number set.
     */
    private fun addHighlineNumberSets(html: String, list: List<HighlineNumberSets>?, context: Context): String {
        var htmlTemp = html
        @Suppress("ControlFlowWithEmptyBody")
        if (list.isNullOrEmpty())
        else list.forEach {
            val numbers = formatNumberSets(it, context)
            htmlTemp = htmlTemp.replace("<!-- %highline_number:${it?.id}; hidden=\"1\"% -->", numbers)
        }
        return htmlTemp
    }

    /**
     * Same marker swap for quotes. A null entry is passed to formatQuote, which returns "", and
     * its marker text has "null" as the id.
     */
    private fun addHighlineQuotes(html: String, list: List<HighlineQuotes?>?, context: Context): String {
        var htmlTemp = html
        @Suppress("ControlFlowWithEmptyBody")
        if (list.isNullOrEmpty())
        else list.forEach {
            val quote = formatQuote(it, context)
            htmlTemp = htmlTemp.replace("<!-- %highline_quote:${it?.id}; hidden=\"1\"% -->", quote)
        }
        return htmlTemp
    }

    /**
     * The parentheses show when either credit field is non-empty. The pipe shows only when both
     * are non-empty and the item is not a video. For example, photographer "A" with an empty
     * credit gives "(" and ")" but no pipe. The infix or/and evaluate both sides.
     */
    private fun replaceImageCredits(item: LeadItem, html: String): String {
        return (when {
            item.photographer.isNotEmpty() or item.credit.isNotEmpty() -> html.replace("%inline_image_credits_open%", "(")
                    .replace("%inline_image_credits_close%", ")")
            else -> html.replace("%inline_image_credits_open%", "").replace("%inline_image_credits_close%", "")
        }).let {
            when {
                item.photographer.isNotEmpty() and item.credit.isNotEmpty() and (item.assetType != "videoIngest") ->
                    it.replace("%inline_image_credits_pipe%", " | ")

                else -> it.replace("%inline_image_credits_pipe%", "")
            }
        }
    }

    /**
     * Handles markers that carry an alt attribute, %asset:N; alt="..."%. Other asset markers are
     * left for addInlineVideosAndDefaultEmbeds.
     */
    private fun addInlineImages(element: String, news: News, context: Context): String {
        var contentTemp = element
        val contentRegex = Regex("%asset:([0-9]+); alt=\"([^\"])*\"%")
        // The match sequence is built from the string as it was before any replacement, so
        // reassigning contentTemp in the loop does not change which markers are visited.
        contentRegex.findAll(contentTemp).forEach {
            // Takes the digits between ':' and ';', so "%asset:42; alt=\"x\"%" gives "42".
            val value = it.value
                    .substringBefore(';')
                    .substringAfter(':')
            // singleOrNull gives null when no item or more than one item has the id, and then the
            // marker stays in place.
            val item = news.inlineItems?.filter { it.id == value }?.singleOrNull()
            item?.let {
                if (!it.isMugshot) {
                    val id = it.id
                    // Matches only a marker that is the whole content of a <p>…</p> line. Any alt
                    // text is accepted.
                    val inlineImageRegex = "<p><!-- %asset:%inline_image_id%; alt=\"([^\"])*\"% --></p>"
                            .replace("%inline_image_id%", id.orEmpty())
                    val html = replaceImageCredits(it, context.getString(R.string.html_story_inline_image)
                            .replace("%inline_image_url%", it.url)
                            .replace("%inline_image_caption%", it.caption))
                            .replace("%inline_image_photographer%", it.photographer.orEmpty())
                            .replace("%inline_image_credit%", it.credit.orEmpty())
                            .replace("$", "\\$")
                    // If building the regex or replacing fails, the content so far is kept
                    // unchanged.
                    contentTemp = Try {
                        Regex(inlineImageRegex).replace(contentTemp, html)
                    }.getOrElse { contentTemp }
                }
            }
        }
        return contentTemp
    }

    private fun addInlineVideosAndDefaultEmbeds(element: String, news: News, context: Context): String {
        var contentTemp = element
        // Matches bare %asset:N% markers. Image markers with "; alt" were already handled and do
        // not match this pattern.
        val contentRegex = Regex("%asset:([0-9]+)%")
        contentRegex.findAll(contentTemp).forEach {
            // Takes the text between ':' and the closing '%', so "%asset:42%" gives "42".
            val value = it.value
                    .substringAfter(':')
                    .substringBefore('%')
            val item = news.inlineItems
                    ?.filter { it.id == value }
                    ?.singleOrNull()
            // With no matching item the id is empty, and neither branch below runs.
            val id = item?.id ?: ""

            // Unlike the image pattern, this one allows whitespace around the comment inside the
            // paragraph.
            val inlineVideoRegex = "<p>\\s*<!-- %asset:%inline_video_id%% -->\\s*</p>".replace("%inline_video_id%", id)
            when {
                (item != null) &&
                        (!item.isMugshot) &&
                        (item.assetType == "videoIngest") -> {
                        // Tablets and portrait phones get the margin style. Landscape phones get
                        // inline_video_div_without_margin. The link is the id plus "-videoIngest",
                        // and the credit is always blank.
                        val html = replaceImageCredits(item, context.getString(R.string.html_story_inline_video)
                                .replace("%inline_video_img_style%",
                                        when {
                                            (context.isTablet() || !context.isLandscape()) -> "inline_video_div"
                                            else -> "inline_video_div_without_margin"
                                        }
                                )
                                .replace("%inline_video_thumbnail%", item.thumbnail)
                                .replace("%inline_video_url%", item.id + "-videoIngest")
                                .replace("%inline_video_title%", item.title)
                                .replace("%inline_image_caption%", item.caption))
                                .replace("%inline_image_photographer%", item.photographer)
                                .replace("%inline_image_credit%", "")
                                .replace("$", "\\$")
                    contentTemp = Try {
                        Regex(inlineVideoRegex).replace(contentTemp, html)
                    }.getOrElse { contentTemp }
                }
                // Any other known item, including mugshots and non-video assets, is rendered
                // through the embeds template with its embedCode.
                item != null -> {
                    val html = context.getString(R.string.html_story_inline_embeds)
                            .replace("%inline_embeds_content%", item.embedCode)
                    contentTemp = Try {
                        Regex(inlineVideoRegex).replace(contentTemp, html)
                    }.getOrElse { contentTemp }
                }
            }
        }

        return contentTemp
    }

    private fun insertInnerAds(html: String, context: Context, ads: Ads?, isTablet: Boolean, news: News): String {
        // Unless ads are explicitly enabled, the content is returned untouched and no ad script is
        // added.
        if (ads?.enabled == true) {
            val matches = Regex("<\\/p>|<td[\\s\\w\\d\"=]*>|<\\/td>").findAll(html, 0)
            // Only paragraph ends outside of table cells are ad positions
            val htmlAlternate = mutableListOf<MatchResult>()
            // Opening <td> tags raise the depth and </td> lowers it. A </p> counts as an ad
            // position only at depth 0, so paragraphs inside tables are skipped.
            var cellDepth = 0
            matches.forEach { mr ->
                when (mr.value) {
                    "</p>" -> if (cellDepth == 0) htmlAlternate.add(mr)
                    "</td>" -> cellDepth--
                    else -> cellDepth++
                }
            }
            // At least four top-level paragraph ends are needed. With fewer, the HTML is returned
            // without any ad div or script.
            val isValid = htmlAlternate.size >= 4
            return if (isValid) {
                // range.last is the index of the closing '>', so +1 is the index just after </p>.
                val fourthParagraphEnd = htmlAlternate[3].range.last + 1
                val htmlPartOne = html.substring(0, fourthParagraphEnd) + "<div class=\"innerAds\" id=\"div-gpt-ad-12345-1\"></div>"
                val htmlPartTwo = html.substring(fourthParagraphEnd, html.length)

                // For example, 10 top-level paragraphs place ads after the 4th and 8th and set the
                // packaged flag. Five paragraphs place one ad and leave it unset.
                val insertSecond = htmlAlternate.size >= 8

                val htmlWithFirstAd = htmlPartOne + htmlPartTwo
                if (insertSecond) {
                    val eighthParagraphEnd = htmlAlternate[7].range.last
                    // The eighth match's index comes from the original HTML. The offset, equal to
                    // the first div's length, moves it past the inserted ad.
                    val offset = htmlWithFirstAd.length - html.length
                    val htmlWithBothAds = htmlWithFirstAd.substring(0, eighthParagraphEnd + offset + 1) + "<div class=\"innerAds\" id=\"div-gpt-ad-12345-2\"></div>" + htmlWithFirstAd.substring(eighthParagraphEnd + offset + 1, htmlWithFirstAd.length)
                    buildAdScript(htmlWithBothAds, context, ads, isTablet, true, news)
                } else buildAdScript(htmlWithFirstAd, context, ads, isTablet, false, news)

            } else {
                html
            }
        }

        return html
    }

    /**
     * The order of these four replacements matters. The first pattern's lookahead skips table ends
     * that are directly followed by another table or by a bold-title paragraph, and the next two
     * patterns handle those cases. Each remaining <table opening then becomes the start template.
     */
    private fun replaceTableTags(html: String, context: Context) = html.replace(
            Regex("<\\/table>(?!<table|<p><strong>\\w)"),
            context.resources.getString(R.string.html_story_table_end))
            .replace(
                    Regex("(<\\/table>)(<p><strong>[a-zA-Z\\d\\s]*<\\/strong><\\/p><table)"),
                    context.resources.getString(R.string.html_story_table_middle_title_division))
            .replace(
                    Regex("\\<\\/table\\>\\<table"),
                    context.resources.getString(R.string.html_story_table_middle_end))
            .replace(
                    Regex("<table"),
                    context.resources.getString(R.string.html_story_table_start))

    private fun getByLineFromAuthorNode(author: Author, byText: String, andText: String): () -> String = {
        "$byText ${author.name}"
    }

    private fun getByLineFromWriters(news: News, byText: String, andText: String): () -> String = {
        "$byText ${news.writers.joinToString(" $andText ")}"
    }

    /**
     * Counts above 99 collapse to "99+", so 150 shows as "99+" and 42 stays "42".
     */
    private fun formatImageCount(count: Int): String {
        return if (count <= 99) count.toString() else "99+"
    }

    private fun replaceQuoteAttribution(attribution: String?, template: String): String {
        // A null attribution maps to -1, so null and empty both return "" and the attribution slot
        // is removed.
        return if ((attribution?.count() ?: -1) >= 1) {
            template.replace("%highline_quote_attribution%", attribution as String)
        } else {
            ""
        }
    }


    /**
     * Returns "" for a null factoid or a missing or empty id or text. The return inside let leaves
     * the whole function, because let is inline.
     */
    private fun formatFactoid(factoids: HighlineFactoids?, context: Context): String {
        var factoidHtml = ""
        factoids?.let {
            val id = it.id
            if (id == null || id.isEmpty()) return factoidHtml
            val text = it.text
            if (text == null || text.isEmpty()) return factoidHtml

            val factoid = context.resources.getString(R.string.html_story_highline_factoid)
            factoidHtml = factoid.replace("%highline_factoid%", it.text.orEmpty())
        }
        return factoidHtml
    }

    /**
     * Returns "" when desc is null or empty, or value is null or blank. A whitespace-only desc
     * still passes because it is checked with isEmpty.
     */
    private fun formatNumberSet(set: Set?, template: String): String {
        var numberHtml = ""

        set?.let {
            val desc = it.desc
            if (desc == null || desc.isEmpty()) return numberHtml
            val value = it.value
            if (value == null || value.isBlank()) return numberHtml
            numberHtml = template.replace("%highline_number_value%", it.value.orEmpty())
                    .replace("%highline_number_desc%", it.desc.orEmpty())
        }
        return numberHtml
    }

    /**
     * Concatenates one filled template per set. The outer wrapper is added only when at least one
     * set produced text, so a group with no usable sets yields "" and its marker is removed.
     */
    private fun formatNumberSets(sets: HighlineNumberSets?, context: Context): String {
        val builder = StringBuilder()
        sets?.let { sets ->
            if (sets.set.isEmpty()) return builder.toString()
            sets.set.forEach {
                val number = context.resources.getString(R.string.html_story_highline_number)
                builder.append(formatNumberSet(it, number))
            }
        }

        var numbers = builder.toString()
        if (numbers.isNotEmpty()) {
            numbers = context.resources.getString(R.string.html_story_highline_number_set).replace("%highline_number_set%", numbers)
        }
        return numbers
    }

    /**
     * A quote needs a non-empty id, text and author, or it yields "". The text is upper-cased with
     * the default locale. The wrapper's inner comment is first replaced with the text template,
     * and then that template's placeholders are filled.
     */
    private fun formatQuote(quotes: HighlineQuotes?, context: Context): String {
        var quote = ""

        quotes?.let { _quotes ->
            val id = (_quotes.id ?: "").count()
            if (id <= 0) return quote
            val text = (_quotes.text ?: "").count()
            if (text <= 0) return quote
            val author = (_quotes.author ?: "").count()
            if (author <= 0) return quote

            quote = context.resources.getString(R.string.html_story_highline_quote_wrapper)
            quote = quote.replace(
                    "<!-- %highline_quote% -->",
                    context.resources.getString(R.string.html_story_highline_quote_text)
            )
                    .replace("%highline_quote_text%", _quotes.text.orEmpty().toUpperCase(Locale.getDefault()))
                    .replace("<!-- %highline_quote_attribution% -->",
                            replaceQuoteAttribution(
                                    _quotes.author,
                                    context.resources.getString(R.string.html_story_highline_quote_attribution)))
        }
        return quote
    }

    /**
     * Only the sharp load gets the progress-bar and transform callbacks. The blurred copy is
     * loaded without them.
     */
    private fun loadLeadImage(url: String, view: ImageView, isBlurred: Boolean, disableProgressBar: () -> Unit, transform: (Int, Int) -> Unit) {
        if (isBlurred) {
            ImageProvider.loadBlurredImage(ImageRequest(url, view))
        } else {
            ImageProvider.loadImage(ImageRequest(url, view), disableProgressBar, transform)
        }
    }

    /**
     * Logs the "view_ad" Apptentive event only for URLs starting with that http DoubleClick
     * prefix. Other clicks are ignored.
     */
    fun trackAdClick(url: String, context: Context) {
        if (url.startsWith("http://googleads.g.doubleclick.net"))
            Apptentive.engage(context, "view_ad")
    }

    /**
     * Ads are inserted first, so paragraph positions are counted on the raw content before any
     * template markup is added. Inner ads run only when isTablet is false, which makes
     * insertInnerAds always receive false here. Images run before videos so that alt-bearing
     * markers are consumed by the image stage.
     */
    fun buildContent(currentNews: News, context: Context, ads: Ads?, isTablet: Boolean): String {
        val content = currentNews.content.orEmpty()
        val withAds = if (!isTablet) insertInnerAds(content, context, ads, isTablet, currentNews) else content
        val withFactoids = addHighlineFactoids(withAds, currentNews.highlineFactoids, context)
        val withQuotes = addHighlineQuotes(withFactoids, currentNews.highlineQuotes, context)
        val withNumberSets = addHighlineNumberSets(withQuotes, currentNews.highlineNumberSets, context)
        val withTables = replaceTableTags(withNumberSets, context)
        val withImages = addInlineImages(withTables, currentNews, context)
        return addInlineVideosAndDefaultEmbeds(withImages, currentNews, context)
    }

    fun openComments(activity: Activity, storyUrl: String?, newsSection: String, newsTitle: String, appStoryId: String, appContentSource: String) {
        // Logs the comments event before opening the screen. A null story URL is passed as "".
        Apptentive.engage(activity, "view_comments")
        activity.startActivity(FacebookCommentsActivity.newIntent(activity,
                storyUrl.orEmpty(), newsSection, newsTitle,
                appStoryId,
                appContentSource))
        // Called right after startActivity so that Android applies the slide-up animation to this
        // transition.
        activity.overridePendingTransition(R.anim.fb_slide_up, R.anim.no_change)
    }

    /**
     * Only more than one image shows the label, such as "12 PHOTOS" or "99+ PHOTOS". Otherwise the
     * view's text and visibility are left as they were.
     */
    fun setPhotosCount(currentNews: News, view: TextView?) {
        if (currentNews.imageCount > 1) {
            view?.text = String.format("%s %s", formatImageCount(currentNews.imageCount), "PHOTOS")
            view?.visibility = View.VISIBLE
        }
    }

    fun setLeadAsset(thumbnailUrl: String,
                     leadAssetImageView: ImageView,
                     leadAssetImageViewBlurred: ImageView,
                     leadAssetWrapper: RelativeLayout,
                     disableLeadAssetProgressBar: () -> Unit,
                     transformLeadImageView: (Int, Int) -> Unit,
                     photosCount: LinearLayout) {
        // The same thumbnail URL is loaded twice, once sharp and once blurred into the second
        // view.
        if (thumbnailUrl.isNotEmpty()) {
            loadLeadImage(thumbnailUrl, leadAssetImageView, false, disableLeadAssetProgressBar, transformLeadImageView)
            loadLeadImage(thumbnailUrl, leadAssetImageViewBlurred, true, disableLeadAssetProgressBar, transformLeadImageView)
        } else {
            // With no thumbnail no load will call the callback, so the progress bar is switched
            // off here and the lead area and photo count are hidden.
            leadAssetWrapper.visibility = View.GONE
            photosCount.visibility = View.GONE
            disableLeadAssetProgressBar()
        }
    }

    fun setTimeStamp(timezone: MarketTimezone?,
                     modifiedDate: Int?,
                     timeStampTextView: TextView) {
        // A timestamp is shown only when the market abbreviation is non-blank and a modified date
        // exists. Otherwise the view is hidden. The shown path does not reset the view's
        // visibility.
        when (timezone?.abbreviation != null && !(timezone?.abbreviation.isNullOrBlank()) &&
                (modifiedDate != null)) {
            true -> {
                timeStampTextView.text = TimeUtils.formatTimeStamp((modifiedDate?.toLong() as Long), timezone?.abbreviation.orEmpty(), timeStampTextView.context)
            }
            else -> {
                timeStampTextView.visibility = View.GONE
            }
        }
    }
}
