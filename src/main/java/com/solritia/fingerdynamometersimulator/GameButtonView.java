/*
 * Shows an image that swaps to the pushed button drawable while a finger is down and back to the
 * normal drawable on release or cancel. All three constructors end in init, which makes the view
 * its own touch listener.
 */
package com.solritia.fingerdynamometersimulator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 *  View-компонент для кнопки на экране игры
 */

public class GameButtonView extends ImageView implements View.OnTouchListener {

    private static final String TAG = GameButtonView.class.getSimpleName();

    //
    // КОНСТРУКТОРЫ
    //
    public GameButtonView(Context context) {
        super(context);
        init(null, 0);
    }

    public GameButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public GameButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }


    //
    // ИНИЦИИАЛИЗАЦИЯ
    //

    public void setBitmap(int drawableId){
        // The next touch event replaces this image with the fixed button drawables, so a drawable
        // set here lasts only until the first press.
        this.setImageDrawable(getResources().getDrawable(drawableId));
    }

    private void init(AttributeSet attrs, int defStyleAttr)
    {
        this.setOnTouchListener(this);

    }
    @Override

    public boolean onTouch(View view, MotionEvent event) {

        // Only these three actions change the image; moves and other actions leave it as it is.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN : {
                this.setImageResource(R.drawable.button_push);
                this.invalidate();
                break;
            }
            case MotionEvent.ACTION_UP : {
                this.setImageResource(R.drawable.button);
                this.invalidate();
                break;
            }
            // Cancel resets the image just as Up does, so a gesture taken over by a parent view
            // does not leave the button drawn as pressed.
            case MotionEvent.ACTION_CANCEL : {
                this.setImageResource(R.drawable.button);
                this.invalidate();
                break;
            }
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still runs
        // and click listeners set on it still receive the tap.
        return false;
    }
}
