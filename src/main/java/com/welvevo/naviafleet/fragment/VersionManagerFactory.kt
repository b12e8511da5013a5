/*
 * Supplies a new VersionManager on a new UserProvider each time it is invoked, for use as a lazy
 * initializer.
 */
package com.welvevo.naviafleet.fragment

import com.welvevo.naviafleet.managers.VersionManager
import com.welvevo.naviafleet.network.provides.user.UserProvider

internal object VersionManagerFactory : Function0<VersionManager> {
    override fun invoke(): VersionManager {
        return VersionManager(UserProvider())
    }
}
