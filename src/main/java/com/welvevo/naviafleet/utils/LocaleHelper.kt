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
        val locale = Locale.forLanguageTag(SharePreferences(context).lang.replace('_', '-'))
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        return context.createConfigurationContext(config)
    }
}
