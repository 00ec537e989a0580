// Stand-in for WheelPicker (com.aigestudio): Android's NumberPicker wheel showing the data's texts and reporting the item the user turns to.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends NumberPicker {
    private List<?> mData = new ArrayList<>();
    private OnItemSelectedListener mOnItemSelectedListener;
    private OnWheelChangeListener mOnWheelChangeListener;

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setWrapSelectorWheel(false);
        setOnValueChangedListener((picker, oldVal, newVal) -> {
            if (mOnWheelChangeListener != null) mOnWheelChangeListener.onWheelSelected(newVal);
            if (mOnItemSelectedListener != null) mOnItemSelectedListener.onItemSelected(this, mData.get(newVal), newVal);
        });
        // onWheelScrolled is never called in this stub; the library's WheelPicker reports the
        // scroll offset through it while the wheel moves.
        setOnScrollListener((view, scrollState) -> {
            if (mOnWheelChangeListener != null) mOnWheelChangeListener.onWheelScrollStateChanged(scrollState);
        });
    }

    public List<?> getData() {
        return mData;
    }

    public void setData(List<?> data) {
        mData = data;
        String[] texts = new String[data.size()];
        for (int i = 0; i < texts.length; i++) texts[i] = String.valueOf(data.get(i));
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(0, texts.length - 1));
        setDisplayedValues(texts.length == 0 ? null : texts);
    }

    public int getSelectedItemPosition() {
        return getValue();
    }

    public void setSelectedItemPosition(int position) {
        setValue(position);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    public void setOnWheelChangeListener(OnWheelChangeListener listener) {
        mOnWheelChangeListener = listener;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    public interface OnWheelChangeListener {
        void onWheelScrolled(int offset);

        void onWheelSelected(int position);

        void onWheelScrollStateChanged(int state);
    }
}
