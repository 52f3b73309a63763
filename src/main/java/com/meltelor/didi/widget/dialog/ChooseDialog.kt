/*
 * Shows a picker at the bottom of the screen and reports the chosen label when the commit button
 * is tapped. setAmounts or setDays builds the labels from string resources, loads them into the
 * picker and preselects the entry matching the current raw value. The picker's change callback
 * keeps selectedIndex in step, and onClick reads items at that index. The listener receives the
 * formatted label, not the raw value.
 */
package com.meltelor.didi.widget.dialog

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.widget.TextView
import cn.jeesoft.widget.pickerview.CharacterPickerView
import com.meltelor.didi.R
import com.meltelor.didi.utils.formatPrice

class ChooseDialog(activity: Activity, private val listener: OnSelectListener?) : BaseDialog(activity), View.OnClickListener {

    /**
     * Index into items, set by the setters and by scrolling the picker's first column.
     */
    private var selectedIndex = 0

    private var items: List<String>? = null

    /**
     * 配置Views
     */
    override fun setupViews() {
        // Replaces the centred gravity that BaseDialog set.
        dialogWindow!!.setGravity(Gravity.BOTTOM)

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_commit).setOnClickListener(this)
        findViewById<CharacterPickerView>(R.id.character_picker).setMaxTextSize(18f)
        findViewById<CharacterPickerView>(R.id.character_picker).setOnOptionChangedListener{
            options1, _, _ ->
            selectedIndex = options1
        }
    }

    fun setAmounts(moneys: List<String>, currentMoney: String) {
        // An empty list leaves the picker, items and selectedIndex as they were.
        if (moneys.isNotEmpty()) {
            val list = ArrayList<String>()
            for (money in moneys) {
                list.add(activity!!.resources.getString(R.string.format_amount, money.formatPrice()))
            }
            items = list
            findViewById<CharacterPickerView>(R.id.character_picker).setPicker(items)
            selectedIndex = 0
            // There is no break, so with duplicates the last match wins. With no match, the
            // first item stays selected, as setPicker left it.
            for ((index, value) in moneys.withIndex()) {
                if (value == currentMoney) {
                    selectedIndex = index
                    findViewById<CharacterPickerView>(R.id.character_picker).setSelectOptions(index)
                }
            }
        }
    }

    fun setDays(times: List<String>, currentTime: String) {
        if (times.isNotEmpty()) {
            val list = ArrayList<String>()
            for (time in times) {
                list.add(activity!!.resources.getString(R.string.format_day, time))
            }
            items = list
            findViewById<CharacterPickerView>(R.id.character_picker).setPicker(items)
            selectedIndex = 0
            // Matching works as in setAmounts: for times ["1","7"] and currentTime "7",
            // selectedIndex ends at 1.
            for ((index, value) in times.withIndex()) {
                if (value == currentTime) {
                    selectedIndex = index
                    findViewById<CharacterPickerView>(R.id.character_picker).setSelectOptions(index)
                }
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_cancel -> {
                dismiss()
            }
            R.id.tv_commit -> {
                // With no items loaded, a commit only dismisses. Otherwise the label at
                // selectedIndex goes to the listener before the dismiss.
                if (listener != null && items != null && items?.size!!>0) {
                    listener.onSelect(items!![selectedIndex])
                }
                dismiss()
            }
        }
    }

    override val layoutId: Int
        get() = R.layout.dialog_choose

    interface OnSelectListener {
        fun onSelect(item: String)
    }

}
