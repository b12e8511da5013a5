/*
 * Drives the login screen: it binds the form views, restores the last saved login and the language
 * label, and routes wave-touch taps to the language popup, the about screen or a connection
 * attempt. A connection attempt first checks that both fields are non-blank, then saves the login
 * and the touch point, and asks for the phone-state permission if needed, so login() runs either
 * at once or from the permission callback. On success login() stores the user, starts MainActivity
 * with a wave transition from the saved touch point, and finishes this activity 2.5 seconds later
 * through the handler.
 */
package com.welvevo.naviafleet.activities

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.PopupMenu
import android.telephony.TelephonyManager
import android.text.InputFilter
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.Menu
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.google.gson.GsonBuilder
import com.welvevo.naviafleet.R
import com.welvevo.naviafleet.interfaces.PopUpMenuEventHandle
import com.welvevo.naviafleet.managers.UserManager
import com.welvevo.naviafleet.models.ErrorResponse
import com.welvevo.naviafleet.models.UserConnection
import com.welvevo.naviafleet.models.UserInfo
import com.welvevo.naviafleet.network.ParamsNetwork
import com.welvevo.naviafleet.network.provides.user.UserProvider
import com.welvevo.naviafleet.ui.RippleView
import com.welvevo.naviafleet.utils.Constants
import com.welvevo.naviafleet.utils.DialogUtil
import com.welvevo.naviafleet.utils.LocaleHelper
import com.welvevo.naviafleet.utils.SharePreferences
import com.welvevo.naviafleet.utils.failedLoginEvent
import com.welvevo.naviafleet.utils.loginEvent
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.wangjie.wavecompat.WaveCompat
import com.wangjie.wavecompat.WaveDrawable
import com.wangjie.wavecompat.WaveTouchHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

import okhttp3.ResponseBody

import retrofit2.Response

class LoginActivity : AppCompatActivity(), WaveTouchHelper.OnWaveTouchHelperListener,
    View.OnClickListener {

    /**
     * Passes the base context through LocaleHelper.onAttach before the activity uses it, so every
     * resource lookup goes through the context that it returns.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(base))
    }

    private lateinit var mConnexion: RippleView
    private lateinit var mTxtConnexion: TextView
    private lateinit var mPasswordTxt: EditText
    private lateinit var mLoginTxt: EditText
    private lateinit var mTxtVersion: TextView
    private lateinit var mCheckAbout: RippleView
    private lateinit var mTxtLang: TextView
    private lateinit var mCheckLang: RippleView
    private lateinit var mSavePassword: TextView
    private lateinit var mIsSavePassword: RippleView
    private lateinit var mForgetPassword: TextView
    /**
     * Screen point of the last connexion tap, saved before the login may start and read on success
     * as the origin of the wave drawable.
     */
    private var locationInScreen: Point? = null
    /**
     * State of the remember checkbox, flipped in onClick and sent as UserConnection.remember.
     */
    private var isCheckedButton = false
    private lateinit var mChangeImgCheck: ImageView
    /**
     * Both are created lazily on first use, so neither is built before onCreate runs; the
     * preferences are bound to the application context.
     */
    private val mUserManager: UserManager by lazy { UserManager.getInstance(UserProvider()) }
    private val mSharePreferences: SharePreferences by lazy { SharePreferences(applicationContext) }

    /**
     * Returns the telephony device id, or the Secure ANDROID_ID setting when that id is null;
     * login() is its only caller, and it is reached only once READ_PHONE_STATE is granted.
     */
    @SuppressLint("MissingPermission")
    private fun getImei(): String? {
        val telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return if (telephonyManager.deviceId != null) {
            telephonyManager.deviceId
        } else {
            Settings.Secure.getString(applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
        }
    }

    public override fun onCreate(saveInstanceState: Bundle?) {
        super.onCreate(saveInstanceState)
        setContentView(R.layout.login_activity)

        mLoginTxt = findViewById(R.id.edit_login)
        mPasswordTxt = findViewById(R.id.edit_password)
        mSavePassword = findViewById(R.id.id_save_pass)
        mTxtVersion = findViewById(R.id.txt_version)
        mTxtConnexion = findViewById(R.id.txt_connexion)
        mCheckAbout = findViewById(R.id.check_about)
        mIsSavePassword = findViewById(R.id.more)
        mChangeImgCheck = findViewById(R.id.img_save_password)
        mForgetPassword = findViewById(R.id.password_oublie)
        mTxtLang = findViewById(R.id.txt_lang)
        mCheckLang = findViewById(R.id.check_lang)
        mConnexion = findViewById(R.id.connexion)


        // Underlines the whole forgot-password label by spanning from index 0 to the text length.
        val content = SpannableString(applicationContext.resources.getString(R.string.forgot_pass))
        content.setSpan(UnderlineSpan(), 0, content.length, 0)
        mForgetPassword.text = content

        //Handling click Event
        mIsSavePassword.setOnClickListener(this)
        mForgetPassword.setOnClickListener(this)

        //Listening WaveView Click Action
        WaveTouchHelper.bindWaveTouchHelper(mCheckLang, this)
        WaveTouchHelper.bindWaveTouchHelper(mConnexion, this)
        WaveTouchHelper.bindWaveTouchHelper(mCheckAbout, this)

        // Pre-fills the login field with the login saved at the last connection attempt, unless
        // the stored value is empty.
        if (mSharePreferences.login != "") {
            mLoginTxt.setText(mSharePreferences.login.toString())
        }

        // Only the exact value fr_FR shows Fr; any other stored language, including none, shows
        // En.
        if (mSharePreferences.lang == "fr_FR") {
            mTxtLang.text = "Fr"
        } else {
            mTxtLang.text = "En"
        }

        // Typed login text is upper-cased, so the login saved and sent at connection is upper
        // case.
        mLoginTxt.filters = arrayOf<InputFilter>(InputFilter.AllCaps())
        // Fills the version string resource with the fixed value 1.0.
        mTxtVersion.text = getString(R.string.version, "1.0")
    }




    /**
     * Receives the lifting touch on the three wave-bound views; only the connexion branch keeps
     * the screen location.
     */
    override fun onWaveTouchUp(view: View, locationInView: Point,
                               locationInScreen: Point) {
        when (view.id) {

            R.id.check_lang -> {
                showPopUp(view)
            }

            R.id.check_about -> {
                startActivity(Intent(applicationContext, AboutActivity::class.java))
            }

            R.id.connexion -> {
                // Blank means empty after trimming every char at or below space, so a password of
                // only spaces counts as missing; the password is checked before the login.
                if (mPasswordTxt.text.toString().trim { it <= ' ' } != "") {
                    if (mLoginTxt.text.toString().trim { it <= ' ' } != "") {
                        // The login is saved before the permission and network checks, so it is
                        // kept even when the attempt never reaches the server.
                        mSharePreferences.saveLogin(mLoginTxt.text.toString())

                        this.locationInScreen = locationInScreen

                        // With READ_PHONE_STATE already granted the login starts now; otherwise
                        // request code 101 defers it to onRequestPermissionsResult.
                        if (ContextCompat.checkSelfPermission(this,
                                        Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                            login()
                        } else {
                            ActivityCompat.requestPermissions(this,
                                    arrayOf<String>(Manifest.permission.READ_PHONE_STATE), 101)
                        }
                    } else {
                        // Focus is requested twice so that the empty field ends up focused: here
                        // the login, since the password was filled; in the outer else branch, the
                        // password.
                        mPasswordTxt.requestFocus()
                        mLoginTxt.requestFocus()
                    }
                } else {
                    mLoginTxt.requestFocus()
                    mPasswordTxt.requestFocus()
                }
            }


        }
    }

    private fun generateIntent(): Intent {
        val intent = Intent(applicationContext, MainActivity::class.java)
        // Carries the orange color under the wave-compat background key, the same color as the
        // WaveDrawable built in login().
        intent.putExtra("WAVE_COMPAT_INTENT_KEY_BACKGROUND_COLOR", resources.getColor(R.color.orange_color))
        return intent
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_splach_activity, menu)
        return true
    }

    /**
     * Flips the remember flag and swaps the check icon on each tap of the view with id more; taps
     * on any other view change nothing here.
     */
    override fun onClick(view: View) {
        if (view.id == R.id.more) {
            if (!isCheckedButton) {
                mChangeImgCheck.setImageResource(R.drawable.ic_check_on)
                isCheckedButton = true
            } else {
                mChangeImgCheck.setImageResource(R.drawable.ic_check_off)
                isCheckedButton = false
            }
        }
    }

    /**
     * Shows the language menu anchored to the tapped view; PopUpMenuEventHandle is handed the
     * language label and the form text views, so a selection can act on them.
     */
    private fun showPopUp(v: View) {
        val popupMenu = PopupMenu(this, v)
        val inflater = popupMenu.menuInflater
        popupMenu.setOnMenuItemClickListener(PopUpMenuEventHandle(applicationContext, mTxtLang, mPasswordTxt,
                mLoginTxt, mForgetPassword, mSavePassword, mTxtConnexion))
        inflater.inflate(R.menu.menu_splach_activity, popupMenu.menu)
        popupMenu.show()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String?>,
        grantResults: IntArray
    ) {
        when (requestCode) {

            101 -> {
                // A denial, or an empty result from a cancelled request, leaves the screen as it
                // is, with no login attempt.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    login()
                }
            }
        }
    }

    private fun login() {
        // Without a network the request is never built, and only the internet-problem dialog is
        // shown.
        if (Constants.isNetworkAvailable(applicationContext)) {
            val userConnection = UserConnection()
            userConnection.client = "android"
            userConnection.username = mLoginTxt.text.toString()
            userConnection.password = mPasswordTxt.text.toString()
            userConnection.remember = isCheckedButton
            userConnection.device_uid = getImei()!!
            // The result is delivered on the main thread, the loading dialog shows on subscribe,
            // and AutoDispose ties the subscription to the activity lifecycle, so its callbacks
            // stop once the scope ends.
            mUserManager.getUser(userConnection)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe {
                        DialogUtil.showLoadingDialog(this@LoginActivity)
                    }
                    .to(AutoDispose.with(AndroidLifecycleScopeProvider.from(this)).forObservable())
                    .subscribe(Consumer<Response<ResponseBody>> { response ->
                        DialogUtil.hideLoading()
                        // Non-2xx responses go to the else branch, where the error body is parsed
                        // as ErrorResponse and shown through ParamsNetwork.
                        if (response != null) {
                            if (response.isSuccessful()) {
                                val gson = GsonBuilder().create()
                                // The success body is parsed straight into UserInfo, stored, and
                                // the session is marked connected before the transition starts.
                                val userInfo = gson.fromJson<UserInfo>(response.body()!!.charStream(), UserInfo::class.java)
                                mSharePreferences.saveUser(userInfo)
                                mSharePreferences.isconnected = true
                                loginEvent(userInfo)

                                //Launching Wave Activity
                                try {
                                    // If building or starting the wave transition throws, the
                                    // error is only printed, and the delayed finish below still
                                    // runs.
                                    val drawable = WaveDrawable()
                                            .setColor(ContextCompat.getColor(applicationContext, R.color.orange_color))
                                            .setTouchPoint(locationInScreen!!)
                                    WaveCompat.startWaveFilter(this@LoginActivity, drawable, generateIntent())

                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                                // Sending message 100 after 2500 ms lets the transition to
                                // MainActivity play before this activity finishes.
                                handlers.sendEmptyMessageDelayed(100, 2500)

                            } else {
                                failedLoginEvent(userConnection.user_name)
                                val gson = GsonBuilder().create()
                                val errorResponse = gson.fromJson<ErrorResponse>(response.errorBody()!!.charStream(), ErrorResponse::class.java)
                                ParamsNetwork.showErrorMessage(this@LoginActivity, errorResponse)
                            }
                        }
                    }, Consumer<Throwable> {
                        // Any stream error, not only a connectivity one, closes the loader, shows
                        // the internet-problem dialog and records a failed login.
                        DialogUtil.hideLoading()
                        DialogUtil.showInternetProblemDialog(this@LoginActivity)
                        failedLoginEvent(userConnection.user_name)
                    })
        } else {
            DialogUtil.showInternetProblemDialog(this)
        }
    }

    /**
     * Finishes the activity on message 100 and ignores every other message; it is created with the
     * activity, so it uses the looper of the constructing thread.
     */
    @SuppressLint("unused")
    private val handlers = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 100) {
                finish()
            }
        }
    }

}// End class
