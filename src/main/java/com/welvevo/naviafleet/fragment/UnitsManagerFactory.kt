/*
 * Supplies the UnitsManager from UnitsManager.getInstance with a new UnitsProvider, for use as a
 * lazy initializer.
 */
package com.welvevo.naviafleet.fragment

import com.welvevo.naviafleet.managers.UnitsManager
import com.welvevo.naviafleet.network.provides.units.UnitsProvider

internal object UnitsManagerFactory : Function0<UnitsManager> {
    override fun invoke(): UnitsManager {
        return UnitsManager.getInstance(UnitsProvider())
    }
}
