package com.welvevo.naviafleet.fragment

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import com.welvevo.naviafleet.activities.MainActivity
import com.welvevo.naviafleet.utils.Constants
import com.welvevo.naviafleet.utils.DialogUtil

/**
 * BaseFragment
 * Base class for Fragment that define attributes
 * and methods should be override
 */
abstract class BaseFragment : Fragment() {
    // Create reference to Parent Activity
    protected lateinit var parentActivity: MainActivity

    // Flag to check foreground state
    private var isInFront = false

    // Check if the fragment is visible or not
    protected val isFragmentVisible: Boolean
        get() = isInFront && isVisible

    /**
     * parentActivity stays uninitialized unless the host is MainActivity, and reading it then
     * throws UninitializedPropertyAccessException.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        Log.i("BaseRecapFragment", "onCreate")
        super.onCreate(savedInstanceState)
        // Set reference of Parent Activity to Context of the fragment
        if (activity is MainActivity) {
            parentActivity = activity as MainActivity
        }
    }

    /**
     * The flag is set before the network check, so isFragmentVisible can be true while the offline
     * dialog shows. The dialog appears on every resume while offline.
     */
    override fun onResume() {
        super.onResume()
        // Set flag to true
        isInFront = true
        // activity!! throws if the fragment is not attached when resumed.
        if (!Constants.isNetworkAvailable(activity!!)) {
            // Show a dialog if No Internet Connection
            DialogUtil.showInternetProblemDialog(activity as Activity)
        }
    }

    /**
     * After pause, isFragmentVisible is false even if the view is still visible.
     */
    override fun onPause() {
        super.onPause()
        // Set flag to false
        isInFront = false
    }

    open fun onResumeFragment() {
        Log.i("BaseRecapFragment", "onResumeFragment")
    }

    // When updating a fragment then the toolbar menu will be update as well
    abstract fun updateToolbar()

    // When refresh a fragment then then all the components will
    // be updated to get the current data
    abstract fun onRefreshFragment()

    // Handling the back press: returns false so the press is not consumed
    fun onBackPressed(): Boolean {
        // Always false, so the press is never consumed here.
        return false
    }

}
