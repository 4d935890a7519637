/*
 * Draws a loading overlay: a translucent black fill with a white 15dp circle that drifts
 * diagonally at 2 pixels per frame. Each onDraw advances the circle, then either posts another
 * invalidate 30 ms later through the Handler, or, once the circle reaches an edge, changes
 * direction and redraws at once. onLayout keeps the bounds up to date and centers the circle on
 * the first layout. onDetachedFromWindow removes any pending redraw.
 */
package com.jalvadex.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.Random;

/**
 * Eye-catching loader, a white circle wandering over a dimmed background.
 */
public class LoaderView extends View {

    private Paint paint;
    private Resources resources;
    private Rect    bounds; // View bounds
    /**
     * A value of -1 means no layout has happened yet, which onLayout uses to place the circle only
     * once.
     */
    private int     posX = -1,  // Circle current position
                    posY = -1,
                    velocityX = 0,
                    velocityY = 0;
    private Random  random = new Random();
    /**
     * Built in init, so redraws run on the thread that constructed the view.
     */
    private Handler handler;
    private Runnable redrawTask;

    public LoaderView(Context context) {
        super(context);
        init();
    }

    public LoaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        bounds = new Rect();
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        resources = getResources();
        handler = new Handler();
        redrawTask = new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        };
    }

    /**
     * Converts dp to pixels using the display density, so the circle keeps the same physical size
     * on different screens.
     */
    private float getPixels(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        bounds.left = 0;
        bounds.right = right - left;
        bounds.top = 0;
        bounds.bottom = bottom - top;
        // Only the first layout centers the circle; later layouts just resize the bounds and leave
        // the position alone.
        if(posX == -1) {
            posX = (right - left) / 2;
            posY = (bottom - top) / 2;
            updateVelocity();
        }
    }

    /**
     * Handles each axis separately. Inside the bounds it picks a fresh direction: nextInt(10)
     * values 0 to 5 give -2 and 6 to 9 give +2. At or past an edge it reverses instead. For
     * example, posX reaching bounds.right = 300 with velocityX 2 turns the velocity into -2, and
     * the next frame draws at 298.
     */
    private void updateVelocity() {
        if(posX > bounds.left && posX < bounds.right) {
            if(random.nextInt(10) <= 5) {
                velocityX = -2;
            }
            else {
                velocityX = 2;
            }
        }
        else {
            velocityX = -velocityX;
        }
        if(posY > bounds.top && posY < bounds.bottom) {
            if(random.nextInt(10) <= 5) {
                velocityY = -2;
            }
            else {
                velocityY = 2;
            }
        }
        else {
            velocityY = -velocityY;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(redrawTask);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // An alpha of 150 out of 255 dims the content behind the view instead of hiding it.
        canvas.drawARGB(150, 0, 0, 0);
        canvas.drawCircle(posX, posY, getPixels(15f), paint);
        posX += velocityX;
        posY += velocityY;
        // Edge frames skip the 30 ms delay. Calling invalidate directly redraws straight away with
        // the new velocity.
        if(posX > bounds.left && posX < bounds.right && posY > bounds.top && posY < bounds.bottom) {
            handler.postDelayed(redrawTask, 30);
        }
        else {
            updateVelocity();
            invalidate();
        }
    }
}
