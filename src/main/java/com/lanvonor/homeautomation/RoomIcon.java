/*
 * An ImageView whose height is always a fifth of the default display's height, whatever the layout
 * asks for, while its width stays what ImageView measured.
 */
package com.lanvonor.homeautomation;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

public class RoomIcon extends ImageView
{

    /**
     * Kept so onMeasure can reach the window manager.
     */
    private Context _context = null;

    public RoomIcon(Context context)
    {
        super(context);
        _context = context;
    }
    public RoomIcon(Context context, AttributeSet attrs)
    {

        super(context, attrs);
        _context = context;
    }
    public RoomIcon(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        _context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        WindowManager windowManager = (WindowManager)_context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        Point size = new Point();
        // Example: a display 1920 pixels tall gives a height of 384, and integer division drops
        // any remainder.
        display.getSize(size);
        //height is a fifth of the screen height
        setMeasuredDimension(getMeasuredWidth(), size.y/5);
    }
}
