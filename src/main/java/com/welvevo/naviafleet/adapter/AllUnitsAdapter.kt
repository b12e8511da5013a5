/*
 * Supplies list rows for a collection of units. Each getView call inflates a fresh row and fills
 * two text fields from l and pl, plus a fixed N/A label. It sets an icon chosen by
 * Constants.selectCarsImg and a status circle picked from the string returned by
 * Constants.checkMoving. ViewHolder only groups the row's views locally within that call.
 */
package com.welvevo.naviafleet.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.welvevo.naviafleet.R
import com.welvevo.naviafleet.models.units
import com.welvevo.naviafleet.ui.ClickableTextView
import com.welvevo.naviafleet.utils.Constants

class AllUnitsAdapter(var mContext: Context, var allDataUnits: List<units>?) : BaseAdapter() {
    override fun getCount(): Int {
        // This throws if allDataUnits is null. Because the list is a public var, a replacement
        // only shows up after the owning list is told the data changed.
        return allDataUnits!!.size
    }

    override fun getItem(i: Int): units {
        return allDataUnits!![i]
    }

    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // convertView is never reused, so scrolling inflates a new row for every position shown.
        val holder = ViewHolder()
        val rowView =
            (mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .inflate(R.layout.item_list, parent, false)
        holder.name_car = rowView.findViewById(R.id.item_name_car)
        holder.labelCar = rowView.findViewById(R.id.item_matricule)
        holder.name_user = rowView.findViewById(R.id.item_name_user)
        holder.icon = rowView.findViewById(R.id.img_item_cars)
        holder.layout_img = rowView.findViewById(R.id.isconnected)
        val dataUnits = allDataUnits
        // An empty or null list leaves the row with its layout defaults. In practice getCount
        // already limits positions to valid indexes.
        if (dataUnits != null && dataUnits.isNotEmpty()) {
            holder.name_car!!.text = dataUnits[position].l.toString()
            holder.labelCar!!.text = dataUnits[position].pl.toString()
            holder.name_user!!.text = "N/A"
            holder.icon!!.setImageDrawable(
                mContext.resources.getDrawable(
                    Constants.selectCarsImg(dataUnits[position], mContext)
                )
            )
            val moving = Constants.checkMoving(dataUnits[position], false)
            // For example, "move" gives cercle_connect and "idle" gives cercle_idle. Any other
            // returned string, including an unrecognised status, falls through to cercle_off.
            holder.layout_img!!.setBackgroundResource(
                when (moving) {
                    "stop" ->R.drawable.cercle_disconnect
                    "move" ->R.drawable.cercle_connect
                    "idle" ->R.drawable.cercle_idle
                    else -> R.drawable.cercle_off
                }
            )
        }
        return rowView
    }

    inner class ViewHolder {
        var labelCar: TextView? = null
        var name_car: ClickableTextView? = null
        var icon: ImageView? = null
        var name_user: TextView? = null
        var layout_img: LinearLayout? = null
    }
}
