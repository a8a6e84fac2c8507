/*
 * Image button that repeats clicks while it is held. A touch-down sets pressed and starts a worker
 * thread that sleeps 15 ms per tick and, on every tenth tick, posts a message whose handler calls
 * performClick on the handler's thread. Any action other than down or move clears pressed, which
 * ends the loop. The listener returns false, so the view's own touch handling still runs.
 */
package com.mimero.smartkit.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class USButton extends android.support.v7.widget.AppCompatImageButton implements View.OnTouchListener {
    /**
     * Written on the UI thread and polled by each worker thread; a loop ends only once this turns
     * false.
     */
    public boolean pressed = false;
    public Handler repeatHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            performClick();
            super.handleMessage(msg);
        }
    };
    public USButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.setOnTouchListener(this);
    }

    public USButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setOnTouchListener(this);
    }

    public USButton(Context context) {
        super(context);

        this.setOnTouchListener(this);
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                pressed = true;

                // 按住时周期性地触发点击
                Thread buttonThread = new Thread() {
                    @Override
                    public void run() {
                        int ticks = 0;
                        while (pressed ) {
                            try {
                                Thread.sleep(15);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            ticks++;
                            // Ticks 9, 19, 29 and so on fire, so the first repeat comes about 135
                            // ms after the press and later ones about 150 ms apart, plus any sleep
                            // overrun.
                            if (ticks % 10 == 9) {
                                Message msg = new Message();
                                msg.what = 0x1000;
                                repeatHandler.sendMessage(msg);
                            }

                        }

                        super.run();
                    }


                };
                // Each down starts its own thread, and every running one stops when pressed
                // clears.
                buttonThread.start();
                break;
            case MotionEvent.ACTION_UP:
                pressed = false;
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            default:
                pressed = false;
                break;
        }

        return false;
    }

}
