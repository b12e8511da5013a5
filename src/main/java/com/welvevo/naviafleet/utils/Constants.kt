/*
 * Chooses map marker drawables for a unit and checks whether the device has a network connection.
 * A unit's state ("move", "stop", "idle" or "off") comes from checkMoving, using the unit's
 * profile and, for live data, how old units.ts is. selectImgCarType and selectImgCarTypeHisto pass
 * that state to one of four private builders. Each builder turns units.ic and units.icm into a
 * drawable name and resolves it with Resources.getIdentifier. selectCarsImg builds a plain "icon_"
 * name the same way with no state, and isNetworkAvailable stands apart from the icon code.
 */
package com.welvevo.naviafleet.utils

import android.content.Context
import android.net.ConnectivityManager

import com.welvevo.naviafleet.models.units

/**
 * A stateless singleton: nothing is cached between calls, so every result is recomputed from the
 * units passed in and the Context's resources and package name.
 */
object Constants {

    /**
     * Works out the marker for a unit's current state, passing isHistory through so checkMoving
     * can skip the staleness test. For example, a unit in "speed" mode at speed 10 with
     * min_mov_speed 5 gives "move", and so moveCar's drawable id.
     */
    fun selectImgCarType(units: units?, context: Context, isHistory: Boolean): Int {
        // The !! throws a NullPointerException when units is null, before any icon lookup; units
        // is then treated as non-null by the calls below.
        val carStatus = checkMoving(units!!, isHistory)
        // States are matched as exact strings, so any value other than the three listed, including
        // "off", gets the carOff icon.
        when {
            carStatus == "move" -> {
                return moveCar(units, context)
            }
            carStatus == "stop" -> {
                return stopCar(units, context)
            }
            carStatus == "idle" -> {
                return idleCar(units, context)
            }
            else -> {
                return carOff(units, context)
            }
        }
    }

    /**
     * Skips checkMoving and trusts the caller's state string, named isHistory here, so a stored
     * state can be redrawn without units.ts or the profile. Any string other than "move", "stop"
     * or "idle", including an empty one, selects the off icon.
     */
    fun selectImgCarTypeHisto(units: units?, context: Context, isHistory: String): Int {
        when {
            isHistory == "move" -> {
                // units!! is checked only inside the branch taken, but every branch has one, so a
                // null units always throws here.
                return moveCar(units!!, context)
            }
            isHistory == "stop" -> {
                return stopCar(units!!, context)
            }
            isHistory == "idle" -> {
                return idleCar(units!!, context)
            }
            else -> {
                return carOff(units!!, context)
            }
        }

    }


    /**
     * Returns "move", "idle", "stop" or "off" from the unit's profile mode, after an optional age
     * check. It reads units.profile!!, so a unit whose profile is null throws instead of returning
     * a state.
     */
    fun checkMoving(units: units?, isHistory: Boolean): String {
        var carStatus: String

        // Only live data is aged; with isHistory true an old units.ts never forces "off".
        if (!isHistory) {
            val ts = units!!.ts
            // The age is the plain difference now - ts, so a ts later than now gives a negative
            // age and never counts as stale.
            var now = System.currentTimeMillis()
            val time = now - ts
            // The limit is 24 × 60 × 1000 × 60 = 86,400,000, one day in milliseconds; a unit last
            // seen 25 hours earlier returns "off" here and its profile is not read.
            if (time > 24 * 60 * 1000 * 60) {
                carStatus = "off"
                return carStatus
            }
        }

        // In "ig" mode only units.ig decides: true gives "move" and false gives "stop"; this mode
        // never yields "idle".
        if (units!!.profile!!.stops == "ig") {
            carStatus = if (units.ig) {
                "move"
            } else {
                "stop"
            }
        } else if (units.profile!!.stops == "speed") {
            // With min_mov_speed 5: s 10 gives "move", s 3 gives "idle", and s 0 or below gives
            // "stop". If min_mov_speed is 0 or less, every positive s is "move" and "idle" cannot
            // occur.
            if (units.s >= units.profile!!.min_mov_speed && units.s > 0) {
                carStatus = "move"
            } else if (units.s > 0 && units.s < units.profile!!.min_mov_speed) {
                carStatus = "idle"
            } else {
                carStatus = "stop"
            }
        } else if (units.profile!!.stops == "speed_ig") {
            // "move" needs all three conditions; with min_mov_speed 5, s 10 and ig false it drops
            // through to the next test.
            if (units.s > 0 && units.s >= units.profile!!.min_mov_speed && units.ig) {
                carStatus = "move"
            } else if (units.s > 0 && units.s < units.profile!!.min_mov_speed || units.ig) {
                carStatus = "idle"
            } else {
                carStatus = "stop"
            }
        } else {
            // Any other stops value, including null or an empty string, is reported as "off".
            carStatus = "off"
        }

        return carStatus
    }




    /**
     * Resolves the moving-state drawable as "move_" + a type part + a color part. Every branch
     * returns a value, and the returned id is 0 when no drawable has the built name.
     */
    private fun moveCar(units: units, context: Context): Int {
        // This branch builds from units.ic itself, so it gives exactly the same names as the final
        // else branch ("move_cars_…").
        if (units.ic == "cars") {

            val moveCar: String

            // Drawable names cannot contain hyphens, so "pale-red" becomes "_pale" and "dark-red"
            // becomes "_red"; any other icm is appended as is, for example "blue" gives
            // "move_cars_blue".
            if (units.icm == "pale-red") {
                moveCar = "move_" + units.ic + "_pale"
            } else if (units.icm == "dark-red") {
                moveCar = "move_" + units.ic + "_red"
            } else {
                moveCar = "move_" + units.ic + "_" + units.icm
            }

            // getIdentifier searches the "drawable" type in the app's own package; the Int it
            // returns is what callers display.
            return context.resources.getIdentifier(
                moveCar,
                "drawable", context.getPackageName()
            )
        } else if (units.ic == "vans") {


            val moveVan: String

            if (units.icm == "pale-red") {
                moveVan = "move_vans_pale"
            } else if (units.icm == "dark-red") {
                moveVan = "move_vans_red"
            } else {
                moveVan = "move_vans_" + units.icm
            }

            return context.resources.getIdentifier(
                moveVan,
                "drawable", context.getPackageName()
            )

        } else if (units.ic == "arrows") {

            val moveCar: String

            if (units.icm == "pale-red") {
                moveCar = "move_arrows_pale"
            } else if (units.icm == "dark-red") {
                moveCar = "move_arrows_red"
            } else {
                moveCar = "move_arrows_" + units.icm
            }

            return context.resources.getIdentifier(
                moveCar,
                "drawable", context.getPackageName()
            )


        } else if (units.ic == "boats") {


            val moveBoat: String

            if (units.icm == "pale-red") {
                moveBoat = "move_boats_pale"
            } else if (units.icm == "dark-red") {
                moveBoat = "move_boats_red"
            } else {
                moveBoat = "move_boats_" + units.icm
            }

            return context.resources.getIdentifier(
                moveBoat,
                "drawable", context.getPackageName()
            )


        } else if (units.ic == "humans") {

            val moveHuman: String

            if (units.icm == "pale-red") {
                moveHuman = "move_humans_pale"
            } else if (units.icm == "dark-red") {
                moveHuman = "move_humans_red"
            } else {
                moveHuman = "move_humans_" + units.icm
            }

            return context.resources.getIdentifier(
                moveHuman,
                "drawable", context.getPackageName()
            )


        } else if (units.ic == "tank-trucks") {
            val moveTruck: String

            // The ic value "tank-trucks" maps to names beginning "move_trank_trucks_", and the
            // drawables must carry that exact spelling to be found.
            if (units.icm == "pale-red") {
                moveTruck = "move_trank_trucks_pale"
            } else if (units.icm == "dark-red") {
                moveTruck = "move_trank_trucks_red"
            } else {
                moveTruck = "move_trank_trucks_" + units.icm
            }

            return context.resources.getIdentifier(
                moveTruck,
                "drawable", context.getPackageName()
            )


        } else if (units.ic == "motos") {

            val moveMoto: String

            if (units.icm == "pale-red") {
                moveMoto = "move_motos_pale"
            } else if (units.icm == "dark-red") {
                moveMoto = "move_motos_red"
            } else {
                moveMoto = "move_motos_" + units.icm
            }

            return context.resources.getIdentifier(
                moveMoto,
                "drawable", context.getPackageName()
            )


        } else if (units.ic == "smartphones") {

            val moveSmartphone: String

            if (units.icm == "pale-red") {
                moveSmartphone = "move_smartphones_pale"
            } else if (units.icm == "dark-red") {
                moveSmartphone = "move_smartphones_red"
            } else {
                moveSmartphone = "move_smartphones_" + units.icm
            }

            return context.resources.getIdentifier(
                moveSmartphone,
                "drawable", context.getPackageName()
            )


        } else if (units.ic == "trucks-1") {

            // The hyphen in "trucks-1" becomes an underscore in the resource name, giving
            // "move_trucks_1_…"; "trucks-2" below is handled the same way.
            val moveTruck: String

            if (units.icm == "pale-red") {
                moveTruck = "move_trucks_1_pale"
            } else if (units.icm == "dark-red") {
                moveTruck = "move_trucks_1_red"
            } else {
                moveTruck = "move_trucks_1_" + units.icm
            }

            return context.resources.getIdentifier(
                moveTruck,
                "drawable", context.getPackageName()
            )


        } else if (units.ic == "trucks-2") {

            val moveTruck: String

            if (units.icm == "pale-red") {
                moveTruck = "move_trucks_2_pale"
            } else if (units.icm == "dark-red") {
                moveTruck = "move_trucks_2_red"
            } else {
                moveTruck = "move_trucks_2_" + units.icm
            }

            return context.resources.getIdentifier(
                moveTruck,
                "drawable", context.getPackageName()
            )


        } else if (units.ic == "planes") {

            val movePlane: String

            if (units.icm == "pale-red") {
                movePlane = "move_planes_pale"
            } else if (units.icm == "dark-red") {
                movePlane = "move_planes_red"
            } else {
                movePlane = "move_planes_" + units.icm
            }

            return context.resources.getIdentifier(
                movePlane,
                "drawable", context.getPackageName()
            )


        } else {
            // Any ic not matched above, null included, uses the cars names, so an unknown type
            // still gets a car marker when a matching color exists.
            val moveCar: String

            if (units.icm == "pale-red") {
                moveCar = "move_cars_pale"
            } else if (units.icm == "dark-red") {
                moveCar = "move_cars_red"
            } else {
                moveCar = "move_cars_" + units.icm
            }

            return context.resources.getIdentifier(
                moveCar,
                "drawable", context.getPackageName()
            )
        }
    }


    /**
     * Builds the stopped-state name as "stop_" + type part + color part, using the same hyphen
     * handling and fallback as moveCar. It covers the same eleven ic values moveCar does, though
     * in a different order; the order does not matter because each test is an exact match.
     */
    private fun stopCar(units: units, context: Context): Int {
        if (units.ic == "cars") {

            val stopCar: String

            // As in moveCar, "stop_" + units.ic here yields the same names as the final else
            // branch.
            if (units.icm == "pale-red") {
                stopCar = "stop_" + units.ic + "_pale"
            } else if (units.icm == "dark-red") {
                stopCar = "stop_" + units.ic + "_red"
            } else {
                stopCar = "stop_" + units.ic + "_" + units.icm
            }

            return context.resources.getIdentifier(
                stopCar,
                "drawable", context.getPackageName()
            )
        } else if (units.ic == "arrows") {

            val stopCar: String

            if (units.icm == "pale-red") {
                stopCar = "stop_arrows_pale"
            } else if (units.icm == "dark-red") {
                stopCar = "stop_arrows_red"
            } else {
                stopCar = "stop_arrows_" + units.icm
            }

            return context.resources.getIdentifier(
                stopCar,
                "drawable", context.getPackageName()
            )

        } else if (units.ic == "smartphones") {

            val stopCar: String

            if (units.icm == "pale-red") {
                stopCar = "stop_smartphones_pale"
            } else if (units.icm == "dark-red") {
                stopCar = "stop_smartphones_red"
            } else {
                stopCar = "stop_smartphones_" + units.icm
            }

            return context.resources.getIdentifier(
                stopCar,
                "drawable", context.getPackageName()
            )

        } else if (units.ic == "motos") {

            val stopCar: String

            if (units.icm == "pale-red") {
                stopCar = "stop_motos_pale"
            } else if (units.icm == "dark-red") {
                stopCar = "stop_motos_red"
            } else {
                stopCar = "stop_motos_" + units.icm
            }

            return context.resources.getIdentifier(
                stopCar,
                "drawable", context.getPackageName()
            )

        } else if (units.ic == "vans") {


            val stopVan: String

            if (units.icm == "pale-red") {
                stopVan = "stop_vans_pale"
            } else if (units.icm == "dark-red") {
                stopVan = "stop_vans_red"
            } else {
                stopVan = "stop_vans_" + units.icm
            }

            return context.resources.getIdentifier(
                stopVan,
                "drawable", context.getPackageName()
            )


        } else if (units.ic == "humans") {

            val stopHuman: String

            if (units.icm == "pale-red") {
                stopHuman = "stop_humans_pale"
            } else if (units.icm == "dark-red") {
                stopHuman = "stop_humans_red"
            } else {
                stopHuman = "stop_humans_" + units.icm
            }

            return context.resources.getIdentifier(
                stopHuman,
                "drawable", context.getPackageName()
            )


        } else if (units.ic == "boats") {


            val stopBoat: String

            if (units.icm == "pale-red") {
                stopBoat = "stop_boats_pale"
            } else if (units.icm == "dark-red") {
                stopBoat = "stop_boats_red"
            } else {
                stopBoat = "stop_boats_" + units.icm
            }

            return context.resources.getIdentifier(
                stopBoat,
                "drawable", context.getPackageName()
            )

        } else if (units.ic == "tank-trucks") {
            // As with the other states, "tank-trucks" becomes "stop_trank_trucks_…".
            val stopTruck: String

            if (units.icm == "pale-red") {
                stopTruck = "stop_trank_trucks_pale"
            } else if (units.icm == "dark-red") {
                stopTruck = "stop_trank_trucks_red"
            } else {
                stopTruck = "stop_trank_trucks_" + units.icm
            }

            return context.resources.getIdentifier(
                stopTruck,
                "drawable", context.getPackageName()
            )

        } else if (units.ic == "trucks-1") {
            val stopTruck: String

            if (units.icm == "pale-red") {
                stopTruck = "stop_trucks_1_pale"
            } else if (units.icm == "dark-red") {
                stopTruck = "stop_trucks_1_red"
            } else {
                stopTruck = "stop_trucks_1_" + units.icm
            }

            return context.resources.getIdentifier(
                stopTruck,
                "drawable", context.getPackageName()
            )

        } else if (units.ic == "trucks-2") {
            val stopTruck: String

            if (units.icm == "pale-red") {
                stopTruck = "stop_trucks_2_pale"
            } else if (units.icm == "dark-red") {
                stopTruck = "stop_trucks_2_red"
            } else {
                stopTruck = "stop_trucks_2_" + units.icm
            }

            return context.resources.getIdentifier(
                stopTruck,
                "drawable", context.getPackageName()
            )

        } else if (units.ic == "planes") {

            val stopPlane: String

            if (units.icm == "pale-red") {
                stopPlane = "stop_planes_pale"
            } else if (units.icm == "dark-red") {
                stopPlane = "stop_planes_red"
            } else {
                stopPlane = "stop_planes_" + units.icm
            }

            return context.resources.getIdentifier(
                stopPlane,
                "drawable", context.getPackageName()
            )
        } else {


            // Unlisted ic values, null included, fall back to "stop_cars_…".
            val stopCar: String

            if (units.icm == "pale-red") {
                stopCar = "stop_cars_pale"
            } else if (units.icm == "dark-red") {
                stopCar = "stop_cars_red"
            } else {
                stopCar = "stop_cars_" + units.icm
            }

            return context.resources.getIdentifier(
                stopCar,
                "drawable", context.getPackageName()
            )
        }
    }


    /**
     * Builds the idle-state name "idle_" + type part + color part. Only cars, arrows, vans,
     * humans, tank-trucks, trucks-1 and trucks-2 have their own branch. For "boats", "motos",
     * "smartphones" and "planes" the final else is used, so they get car idle icons (for example
     * "idle_cars_blue").
     */
    private fun idleCar(units: units, context: Context): Int {
        if (units.ic == "cars") {

            val idleCar: String

            if (units.icm == "pale-red") {
                idleCar = "idle_" + units.ic + "_pale"
            } else if (units.icm == "dark-red") {
                idleCar = "idle_" + units.ic + "_red"
            } else {
                idleCar = "idle_" + units.ic + "_" + units.icm
            }

            return context.resources.getIdentifier(
                idleCar,
                "drawable", context.getPackageName()
            )
        } else if (units.ic == "arrows") {

            val idleCar: String

            if (units.icm == "pale-red") {
                idleCar = "idle_arrows_pale"
            } else if (units.icm == "dark-red") {
                idleCar = "idle_arrows_red"
            } else {
                idleCar = "idle_arrows_" + units.icm
            }

            return context.resources.getIdentifier(
                idleCar,
                "drawable", context.getPackageName()
            )

        } else if (units.ic == "vans") {

            val idleCar: String

            if (units.icm == "pale-red") {
                idleCar = "idle_vans_pale"
            } else if (units.icm == "dark-red") {
                idleCar = "idle_vans_red"
            } else {
                idleCar = "idle_vans_" + units.icm
            }

            return context.resources.getIdentifier(
                idleCar,
                "drawable", context.getPackageName()
            )

        } else if (units.ic == "humans") {

            val idleCar: String

            if (units.icm == "pale-red") {
                idleCar = "idle_humans_pale"
            } else if (units.icm == "dark-red") {
                idleCar = "idle_humans_red"
            } else {
                idleCar = "idle_humans_" + units.icm
            }

            return context.resources.getIdentifier(
                idleCar,
                "drawable", context.getPackageName()
            )

        } else if (units.ic == "tank-trucks") {
            val idleCar: String

            if (units.icm == "pale-red") {
                idleCar = "idle_trank_trucks_pale"
            } else if (units.icm == "dark-red") {
                idleCar = "idle_trank_trucks_red"
            } else {
                idleCar = "idle_trank_trucks_" + units.icm
            }

            return context.resources.getIdentifier(
                idleCar,
                "drawable", context.getPackageName()
            )

        } else if (units.ic == "trucks-1") {
            val idleCar: String

            if (units.icm == "pale-red") {
                idleCar = "idle_trucks_1_pale"
            } else if (units.icm == "dark-red") {
                idleCar = "idle_trucks_1_red"
            } else {
                idleCar = "idle_trucks_1_" + units.icm
            }

            return context.resources.getIdentifier(
                idleCar,
                "drawable", context.getPackageName()
            )

        } else if (units.ic == "trucks-2") {
            val idleCar: String

            if (units.icm == "pale-red") {
                idleCar = "idle_trucks_2_pale"
            } else if (units.icm == "dark-red") {
                idleCar = "idle_trucks_2_red"
            } else {
                idleCar = "idle_trucks_2_" + units.icm
            }

            return context.resources.getIdentifier(
                idleCar,
                "drawable", context.getPackageName()
            )

        } else {


            // Fallback for every ic without its own branch above.
            val idleCar: String

            if (units.icm == "pale-red") {
                idleCar = "idle_cars_pale"
            } else if (units.icm == "dark-red") {
                idleCar = "idle_cars_red"
            } else {
                idleCar = "idle_cars_" + units.icm
            }

            return context.resources.getIdentifier(
                idleCar,
                "drawable", context.getPackageName()
            )
        }
    }


    /**
     * Returns the off-state drawable, which depends on units.ic alone. units.icm is ignored, so
     * off markers have no color variant, and the names have no color suffix.
     */
    private fun carOff(units: units, context: Context): Int {
        if (units.ic == "cars") {

            // Every branch holds a single fixed name; these are vars but never reassigned.
            var offCar = "off_cars"
            return context.resources.getIdentifier(
                offCar,
                "drawable", context.getPackageName()
            )
        } else if (units.ic == "arrows") {

            var offCar = "off_arrows"
            return context.resources.getIdentifier(
                offCar,
                "drawable", context.getPackageName()
            )

        } else if (units.ic == "vans") {

            var offCar = "off_vans"
            return context.resources.getIdentifier(
                offCar,
                "drawable", context.getPackageName()
            )

        } else if (units.ic == "humans") {

            var offCar = "off_humans"
            return context.resources.getIdentifier(
                offCar,
                "drawable", context.getPackageName()
            )

        } else if (units.ic == "tank-trucks") {

            // The tank-trucks off icon is just "off_trank", shorter than the "trank_trucks" names
            // used by the other states.
            var offCar = "off_trank"
            return context.resources.getIdentifier(
                offCar,
                "drawable", context.getPackageName()
            )

        } else if (units.ic == "trucks-1") {

            var offCar = "off_trucks_1"
            return context.resources.getIdentifier(
                offCar,
                "drawable", context.getPackageName()
            )

        } else if (units.ic == "trucks-2") {

            var offCar = "off_trucks_2"
            return context.resources.getIdentifier(
                offCar,
                "drawable", context.getPackageName()
            )

        } else {

            // "boats", "motos", "smartphones", "planes" and any unknown ic all show "off_cars".
            var offCar = "off_cars"
            return context.resources.getIdentifier(
                offCar,
                "drawable", context.getPackageName()
            )
        }
    }




    /**
     * Resolves a state-free icon named "icon_" + type part + color part. It uses the same
     * "pale-red"/"dark-red" mapping as the marker builders and covers the same eleven ic values as
     * moveCar. Unlike the private builders, it takes a non-null units, so it has no !! to fail on.
     */
    fun selectCarsImg(units: units, context: Context): Int {
        // Starting value; it is kept only if the block below throws before assigning, since every
        // branch, the else included, overwrites it.
        var carsImg: String = "icon_cars_blue"
        // A failure inside the name building is only printed, and the lookup below still runs with
        // whatever name carsImg holds at that point.
        try {

            if (units.ic == "cars") {


                if (units.icm == "pale-red") {
                    carsImg = "icon_cars_pale"
                } else if (units.icm == "dark-red") {
                    carsImg = "icon_cars_red"
                } else {
                    carsImg = "icon_cars_" + units.icm
                }


            } else if (units.ic == "vans") {


                if (units.icm == "pale-red") {
                    carsImg = "icon_vans_pale"
                } else if (units.icm == "dark-red") {
                    carsImg = "icon_vans_red"
                } else {
                    carsImg = "icon_vans_" + units.icm
                }


            } else if (units.ic == "planes") {


                if (units.icm == "pale-red") {
                    carsImg = "icon_planes_pale"
                } else if (units.icm == "dark-red") {
                    carsImg = "icon_planes_red"
                } else {
                    carsImg = "icon_planes_" + units.icm
                }


            } else if (units.ic == "tank-trucks") {


                if (units.icm == "pale-red") {
                    carsImg = "icon_trank_trucks_pale"
                } else if (units.icm == "dark-red") {
                    carsImg = "icon_trank_trucks_red"
                } else {
                    carsImg = "icon_trank_trucks_" + units.icm
                }


            } else if (units.ic == "trucks-1") {


                if (units.icm == "pale-red") {
                    carsImg = "icon_trucks_1_pale"
                } else if (units.icm == "dark-red") {
                    carsImg = "icon_trucks_1_red"
                } else {
                    carsImg = "icon_trucks_1_" + units.icm
                }


            } else if (units.ic == "trucks-2") {


                if (units.icm == "pale-red") {
                    carsImg = "icon_trucks_2_pale"
                } else if (units.icm == "dark-red") {
                    carsImg = "icon_trucks_2_red"
                } else {
                    carsImg = "icon_trucks_2_" + units.icm
                }


            } else if (units.ic == "smartphones") {


                if (units.icm == "pale-red") {
                    carsImg = "icon_smartphones_pale"
                } else if (units.icm == "dark-red") {
                    carsImg = "icon_smartphones_red"
                } else {
                    carsImg = "icon_smartphones_" + units.icm
                }


            } else if (units.ic == "motos") {


                if (units.icm == "pale-red") {
                    carsImg = "icon_motos_pale"
                } else if (units.icm == "dark-red") {
                    carsImg = "icon_motos_red"
                } else {
                    carsImg = "icon_motos_" + units.icm
                }


            } else if (units.ic == "humans") {


                if (units.icm == "pale-red") {
                    carsImg = "icon_humans_pale"
                } else if (units.icm == "dark-red") {
                    carsImg = "icon_humans_red"
                } else {
                    carsImg = "icon_humans_" + units.icm
                }


            } else if (units.ic == "arrows") {


                if (units.icm == "pale-red") {
                    carsImg = "icon_arrows_pale"
                } else if (units.icm == "dark-red") {
                    carsImg = "icon_arrows_red"
                } else {
                    carsImg = "icon_arrows_" + units.icm
                }


            } else if (units.ic == "boats") {


                if (units.icm == "pale-red") {
                    carsImg = "icon_boats_pale"
                } else if (units.icm == "dark-red") {
                    carsImg = "icon_boats_red"
                } else {
                    carsImg = "icon_boats_" + units.icm
                }


            } else {


                // An unknown or null ic gives car icons here, for example "icon_cars_green" when
                // icm is "green".
                if (units.icm == "pale-red") {
                    carsImg = "icon_cars_pale"
                } else if (units.icm == "dark-red") {
                    carsImg = "icon_cars_red"
                } else {
                    carsImg = "icon_cars_" + units.icm
                }

            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Runs outside the try, so an exception from getIdentifier or from Context reaches the
        // caller. A name with no matching drawable gives 0.
        return context.resources.getIdentifier(carsImg, "drawable", context.getPackageName())


    }


    /**
     * method to check internet connection
     *
     * @param context
     * @return if internet available return true otherwise false
     */
    fun isNetworkAvailable(context: Context): Boolean {
        // Calling this requires the ACCESS_NETWORK_STATE permission. The cast assumes the service
        // lookup returns a ConnectivityManager.
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        // A null activeNetworkInfo means there is no default network, so the result is false
        // without reading isConnected. A network that exists but is not yet connected also gives
        // false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

}
