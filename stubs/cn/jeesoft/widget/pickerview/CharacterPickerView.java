/*
 * Stand-in for the jeesoft CharacterPickerView widget, which no registry serves: only the
 * members ChooseDialog and the layout dialog_choose.xml use. A LinearLayout holding a single
 * android.widget.NumberPicker over the options given to setPicker (one column only).
 */
package cn.jeesoft.widget.pickerview;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.List;

public class CharacterPickerView extends LinearLayout {

    /** Called when the user changes the selection: option1 is the selected index, option2 and option3 are always 0. */
    public interface OnOptionChangedListener {
        void onOptionChanged(int option1, int option2, int option3);
    }

    private final NumberPicker picker;
    private OnOptionChangedListener listener;

    public CharacterPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        picker = new NumberPicker(context);
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker view, int oldVal, int newVal) {
                if (listener != null) {
                    listener.onOptionChanged(newVal, 0, 0);
                }
            }
        });
        addView(picker, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Shows the given options (null or empty shows nothing) and selects the first one. */
    public void setPicker(List<String> options) {
        String[] values = options == null ? new String[0] : options.toArray(new String[0]);
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(Math.max(values.length - 1, 0));
        picker.setDisplayedValues(values.length == 0 ? null : values);
        picker.setValue(0);
        picker.setWrapSelectorWheel(false);
    }

    /** Selects the option at index option1 (clamped to the options); does not call the listener. */
    public void setSelectOptions(int option1) {
        picker.setValue(option1);
    }

    /** Text size of the options, in sp (applied on API 29+, where NumberPicker supports it). */
    public void setMaxTextSize(float size) {
        if (Build.VERSION.SDK_INT >= 29) {
            picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                    getResources().getDisplayMetrics()));
        }
    }

    public void setOnOptionChangedListener(OnOptionChangedListener listener) {
        this.listener = listener;
    }
}
