package com.evveza.adreader.view.NewUserReffle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Start button of the raffle dialog. State 5 is the running raffle: the button reads "抽奖中" and
 * takes no taps; any other state invites to draw, with the chances left when count is positive.
 */
public class RaffleButtonView extends AppCompatTextView {
    public static final int STATE_RUNNING = 5;

    public RaffleButtonView(Context context) {
        this(context, null);
    }

    public RaffleButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setState(0, 0);
    }

    public void setState(int state, int count) {
        if (state == STATE_RUNNING) {
            setText("抽奖中...");
            setEnabled(false);
        } else {
            setText(count > 0 ? "立即抽奖（剩余" + count + "次）" : "立即抽奖");
            setEnabled(true);
        }
    }
}
