/*
 * Draws a battery outline whose fill follows the device charge percentage, all in one color. Each
 * draw pass reads the level, lays out body, head and fill rectangles from the current view size,
 * strokes the body and fills the rest. setColor sets the color and requests a redraw. Until
 * setColor is called, color is 0, which draws nothing visible.
 */
package com.evveza.adreader.view.ReaderPage;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class BatteryView extends View
{
    public int color;

    public BatteryView(Context context) {
        super(context);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void drawSegment(Canvas canvas, int width, Point pa, Point pb)
    {
        Paint p = new Paint();
        p.setColor(this.color);
        p.setStrokeWidth(width);
        canvas.drawLine(pa.x, pa.y, pb.x, pb.y, p);
    }

    /**
     * Converts the raw level to a percentage: level 3 with scale 5 gives 3 * 100 / 5 = 60. Missing
     * extras default to 0 and 100.
     */
    public int getBatteryLevel(Context context) {
        Intent batteryInfoIntent =
                context.getApplicationContext().registerReceiver(null,
                        new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryInfoIntent.getIntExtra("level", 0);
        int scale = batteryInfoIntent.getIntExtra("scale", 100);
        return level * 100 / scale;
    }
    
    @TargetApi(Build.VERSION_CODES.LOLLIPOP) @Override
    public void draw(Canvas canvas)
    {
        super.draw(canvas);

        BatteryManager mBatteryManager =
        (BatteryManager)getContext().getSystemService(Context.BATTERY_SERVICE);
        int level = Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP ?
                mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) : getBatteryLevel(getContext());

        // The body starts 4 px down and leaves 10 px on the right for the head.
        Rect battery = new Rect(0, 4, getWidth(), getHeight());
        battery.right -= 10;

        Rect head = new Rect();
        // The head is 8 px wide, 1 px right of the body, and half the body height centered on it:
        // a 24 px tall view gives a body spanning 4..24 and a head spanning 9..19.
        head.left = battery.right + 1;
        head.top = battery.top + battery.height() / 4;
        head.right = head.left + 8;
        head.bottom = head.top + battery.height() / 2;

        Rect power = new Rect();
        power.left = battery.left + 2;
        power.top = battery.top + 2;
        power.bottom = battery.bottom - 2;
        // battery.left is 0 here, so a 40 px wide view gives a body width of 30 and, at 50%, a
        // right edge of 28 * 50 / 100 = 14, while the bar starts at 2.
        power.right = (battery.left + (battery.width() - 2)) * level / 100;
        
        drawSegment(canvas, 2, new Point(battery.left, battery.top), new Point(battery.right, battery.top));
        drawSegment(canvas, 2, new Point(battery.left, battery.top), new Point(battery.left, battery.bottom));
        drawSegment(canvas, 2, new Point(battery.left, battery.bottom), new Point(battery.right, battery.bottom));
        drawSegment(canvas, 3, new Point(battery.right, battery.top), new Point(battery.right, battery.bottom));

        Paint p = new Paint();
        p.setColor(this.color);
        p.setStyle(Paint.Style.FILL);
        canvas.drawRect(head, p);
        canvas.drawRect(power, p);
    }

    public void setColor(int color)
    {
        // Keeps the RGB bits and replaces the alpha with 0xb2, so 0xff123456 becomes 0xb2123456.
        this.color = (color & 0x00ffffff) | 0xb2000000;
        invalidate();
    }
}
