package com.lanvonor.homeautomation;

import android.content.Context;
import android.widget.ImageView;

/**
 * Shows a switch's "on" picture; SwitchDraggableAdapter sets the picture and its visibility.
 */
public class OnIcon extends ImageView {

    /**
     * Only a code constructor, so it cannot be inflated from layout XML.
     */
    public OnIcon(Context context) {
        super(context);
    }
}
