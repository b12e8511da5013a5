/*
 * Applies a language picked from a popup menu. It saves the choice in SharePreferences, makes the
 * locale the default and pushes it into the context's resource configuration. It then reloads the
 * hints and texts of the given login views, so they change without recreating the screen. The
 * French and English items return true; any other item returns false and is left to other
 * handlers.
 */
package com.welvevo.naviafleet.interfaces

import android.content.Context
import android.content.res.Configuration
import android.support.v7.widget.PopupMenu
import android.view.MenuItem
import android.widget.EditText
import android.widget.TextView
import com.welvevo.naviafleet.R
import com.welvevo.naviafleet.utils.SharePreferences
import java.util.Locale

class PopUpMenuEventHandle(internal var context: Context, private val mTextLang: TextView,
                           private val password: EditText, private val mLogin: EditText, private val mForgetPassword: TextView,
                           private val mTxtSavePassword: TextView, private val mTxtConnxion: TextView) : PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_francais -> {
                SharePreferences(context).saveLang("fr_FR")
                // The saved value "fr_FR" names the language fr and the country FR, which is the
                // applied locale.
                val locale = Locale("fr", "FR")
                Locale.setDefault(locale)
                val config = Configuration()
                config.locale = locale
                // The configuration must be updated before the getString calls below, or those
                // calls would still return the old language.
                context.resources.updateConfiguration(config, context.resources.displayMetrics)
                password.hint = context.resources.getString(R.string.txt_password)
                mLogin.hint = context.resources.getString(R.string.txt_login)
                mForgetPassword.text = context.resources.getString(R.string.forgot_pass)
                mTxtSavePassword.text = context.resources.getString(R.string.remember_me)
                mTxtConnxion.text = context.resources.getString(R.string.connexion)
                // The language label is a fixed text, not a resource, so it stays the same in
                // either language.
                mTextLang.text = "Fr"
                return true
            }
            R.id.menu_anglais -> {
                SharePreferences(context).saveLang("en")
                // English has no country part, so resources are matched on the language alone.
                val locale = Locale("en")
                Locale.setDefault(locale)
                val config = Configuration()
                config.locale = locale
                mTextLang.text = "En"
                context.resources.updateConfiguration(config, context.resources.displayMetrics)
                password.hint = context.resources.getString(R.string.txt_password)
                mLogin.hint = context.resources.getString(R.string.txt_login)
                mForgetPassword.text = context.resources.getString(R.string.forgot_pass)
                mTxtSavePassword.text = context.resources.getString(R.string.remember_me)
                mTxtConnxion.text = context.resources.getString(R.string.connexion)
                return true
            }
            else -> return false
        }

    }

}
