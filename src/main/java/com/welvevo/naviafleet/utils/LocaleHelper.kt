package com.welvevo.naviafleet.utils

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

object LocaleHelper {

    /**
     * Returns the context with the language stored in SharePreferences ("fr_FR" unless changed)
     * applied to its resources.
     */
    fun onAttach(context: Context): Context {
        val locale = toLocale(SharePreferences(context).lang)
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        return context.createConfigurationContext(config)
    }

    /**
     * The locale of a stored language: "fr_FR" is the language fr and the country FR, "en" the
     * language en.
     */
    fun toLocale(lang: String): Locale = Locale.forLanguageTag(lang.replace('_', '-'))
}
