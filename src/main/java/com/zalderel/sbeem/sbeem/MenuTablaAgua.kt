/*
 * Feeds a ListView from a list of ModelAgua, one row per element, showing only its fecha. The
 * adapter holds the very list object it was given, so getCount and getView read its contents at
 * call time, and positions double as item ids.
 */
package com.zalderel.sbeem.sbeem

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.zalderel.sbeem.sbeemimport.com.instrument.sbeem.sbeem.ModelAgua

class MenuTablaAgua(private var activity: Activity, private var items: ArrayList<ModelAgua>) : BaseAdapter() {


    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val vi: View
        val holder: ViewHolder

        // A recycled row already carries its ViewHolder in tag, so the findViewById lookup runs
        // once per inflated row.
        if (convertView == null) {
            val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            vi = inflater.inflate(R.layout.activity_menu_tabla_agua, null)
            holder = ViewHolder(vi)
            vi.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
            vi = convertView
        }

        val item = items[position]



        holder.txtTitle?.text = item.fecha

        return vi
    }
    override fun getItem(i: Int): ModelAgua = items[i]




    /**
     * The id is the position, so it is stable only while the list order does not change.
     */
    override fun getItemId(i: Int): Long = i.toLong()
    override fun getCount(): Int = items.size

    private class ViewHolder(row: View?) {

        var txtTitle: TextView? = row?.findViewById<TextView>(R.id.txtAgua)

    }
}
