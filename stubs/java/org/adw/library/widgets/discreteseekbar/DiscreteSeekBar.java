/*
 * Stand-in for the discrete seek bar library (org.adw.library:discrete-seekbar), which no package
 * registry reachable here serves. It hands on to a platform SeekBar and reports its value in the
 * range set with setMin and setMax (android:max from the layout, 100 otherwise).
 */
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.SeekBar;

public class DiscreteSeekBar extends FrameLayout {

    public interface OnProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }

    private final SeekBar seekBar;
    private int min = 0;
    private int max;

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.max});
        max = attributes.getInt(0, 100);
        attributes.recycle();
        // A plain platform SeekBar: unlike the library, no bubble showing the value appears above
        // the thumb while dragging.
        seekBar = new SeekBar(context);
        seekBar.setMax(max);
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Only the platform maximum changes, so a progress set earlier keeps its offset from min: 50
     * set with min 0 reads 60 after setMin(10), while the library keeps the value itself.
     */
    public void setMin(int min) {
        this.min = min;
        seekBar.setMax(max - min);
    }

    public void setMax(int max) {
        this.max = max;
        seekBar.setMax(max - min);
    }

    public void setProgress(int value) {
        seekBar.setProgress(value - min);
    }

    public void setOnProgressChangeListener(final OnProgressChangeListener listener) {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                listener.onProgressChanged(DiscreteSeekBar.this, progress + min, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                listener.onStartTrackingTouch(DiscreteSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                listener.onStopTrackingTouch(DiscreteSeekBar.this);
            }
        });
    }
}
