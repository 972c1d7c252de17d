/*
 * Reads the server config and turns its section entries into domain sections, along with the
 * config's ads, about links and market timezone. The two paths differ in order: config() prefers
 * the stored config and fetches only when loading fails, while getSections prefers the API and
 * falls back to storage. Every fetched config is saved as it passes through. Both paths record the
 * market timezone as a side effect, so getMarketTimezone depends on one of them having emitted
 * first.
 */
package com.elnoro.phoenix.ema.services

import arrow.core.None
import arrow.core.Option
import arrow.core.toOption
import com.elnoro.phoenix.ema.domain.RegularSection
import com.elnoro.phoenix.ema.domain.Section
import com.elnoro.phoenix.ema.domain.SubSection
import com.elnoro.phoenix.ema.repository.config.ServerConfigApiRepository
import com.elnoro.phoenix.ema.repository.config.ServerConfigDatabaseRepositoryCommand
import com.elnoro.phoenix.ema.repository.config.ServerConfigDatabaseRepositoryQuery
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.services.api.config.model.response.Links
import com.elnoro.phoenix.ema.services.api.config.model.response.MarketTimezone
import com.elnoro.phoenix.ema.services.api.config.model.response.SectionResponse
import com.elnoro.phoenix.ema.services.api.config.model.response.ServerConfigResponse
import io.reactivex.Flowable
import org.koin.core.KoinComponent
import org.koin.core.inject

class SectionService : KoinComponent {

    /**
     * The Koin delegates resolve lazily, so each repository is looked up on its first use rather
     * than when the service is built.
     */
    private val serverConfigApiRepository by inject<ServerConfigApiRepository>()
    private val serverConfigDatabaseRepositoryQuery by inject<ServerConfigDatabaseRepositoryQuery>()
    private val serverConfigDatabaseRepositoryCommand by inject<ServerConfigDatabaseRepositoryCommand>()

    // The market's timezone of the config read last; read where no stream fits.
    private var marketTimezone: Option<MarketTimezone> = None

    // The API's config, which is stored.
    private fun fetchedConfig(): Flowable<ServerConfigResponse> = serverConfigApiRepository.fetchServerConfig()
            .doOnNext { serverConfigDatabaseRepositoryCommand.saveServerConfig(it) }

    // The stored config, else the API's.
    private fun config(): Flowable<ServerConfigResponse> = serverConfigDatabaseRepositoryQuery.loadServerConfig()
            .onErrorResumeNext(fetchedConfig())
            .doOnNext { marketTimezone = it.marketTimezone.toOption() }

    /**
     * The sections of the API's config; when the request fails, those of the stored config unless bypassCache
     * (with none stored, the request's error).
     */
    fun getSections(bypassCache: Boolean): Flowable<Option<List<Section>>> =
            fetchedConfig()
                    .let { api -> if (bypassCache) api else api.onErrorResumeNext { error: Throwable ->
                        serverConfigDatabaseRepositoryQuery.loadServerConfig().onErrorResumeNext(Flowable.error(error)) } }
                    .doOnNext { marketTimezone = it.marketTimezone.toOption() }
                    .map { config -> config.sectionsInfo?.sections?.filterNotNull()?.map { it.toSection() }.toOption() }

    /**
     * Never bypasses the cache: if the fetch fails, the stored sections are used, and only when
     * nothing is stored does the fetch's error come through.
     */
    fun fetchSections(): Flowable<Option<List<Section>>> = getSections(false)

    // A config without an ads block means no ads.
    fun getAds(): Flowable<Ads> = config().map { it.ads ?: Ads(enabled = false) }

    /**
     * Returns the same stream as getAds, so an absent ads block also arrives here as disabled ads.
     */
    fun getAdsFlowable(): Flowable<Ads> = getAds()

    /**
     * Emits None when the chosen config has no links block; the stored config is tried before the
     * API.
     */
    fun getAboutLinks(): Flowable<Option<Links>> = config().map { it.links.toOption() }

    /**
     * Holds whatever the last emitted config carried, and stays None until config() or getSections
     * has emitted at least once.
     */
    fun getMarketTimezone(): Option<MarketTimezone> = marketTimezone
}

/**
 * A missing id becomes "" and the other fields pass through unchanged; null subSections stay null.
 * For example, a sub-section {sectionId=null, name="Sport"} maps to a SubSection with id "" and
 * name "Sport".
 */
private fun SectionResponse.toSection(): Section = RegularSection(sectionId.orEmpty(), name, contentType, type, url,
        subSections?.map { SubSection(it.sectionId.orEmpty(), it.name, it.contentType, it.type, it.url) })
