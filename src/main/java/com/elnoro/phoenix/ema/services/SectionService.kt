package com.elnoro.phoenix.ema.services

import arrow.core.None
import arrow.core.Option
import arrow.core.toOption
import com.elnoro.phoenix.ema.domain.RegularSection
import com.elnoro.phoenix.ema.domain.Section
import com.elnoro.phoenix.ema.domain.SubSection
import com.elnoro.phoenix.ema.repository.config.ServerConfigApiRepository
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.services.api.config.model.response.Links
import com.elnoro.phoenix.ema.services.api.config.model.response.MarketTimezone
import com.elnoro.phoenix.ema.services.api.config.model.response.SectionResponse
import io.reactivex.Flowable
import org.koin.core.KoinComponent
import org.koin.core.inject

typealias SectionManager = SectionService
typealias SectionService2 = SectionService

class SectionService : KoinComponent {

    private val serverConfigApiRepository by inject<ServerConfigApiRepository>()

    // The sections come from the server config, so a failed request fails the stream.
    fun getSections(bypassCache: Boolean): Flowable<Option<List<Section>>> =
            serverConfigApiRepository.fetchServerConfig()
                    .map { config -> config.sectionsInfo?.sections?.filterNotNull()?.map { it.toSection() }.toOption() }

    fun fetchSections(): Flowable<Option<List<Section>>> = getSections(false)

    fun getAds(): Flowable<Ads> = Flowable.empty()

    fun getAdsFlowable(): Flowable<Ads> = getAds()

    fun getAboutLinks(): Flowable<Option<Links>> = Flowable.just(None)

    fun sectionsFlowable(): Flowable<Option<Links>> = getAboutLinks()

    fun getMarketTimezone(): Option<MarketTimezone> = None
}

private fun SectionResponse.toSection(): Section = RegularSection(sectionId.orEmpty(), name, contentType, type, url,
        subSections?.map { SubSection(it.sectionId.orEmpty(), it.name, it.contentType, it.type, it.url) })
