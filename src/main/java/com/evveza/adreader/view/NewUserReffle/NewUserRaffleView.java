package com.evveza.adreader.view.NewUserReffle;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evveza.adreader.bean.newUserRaffle.RaffleConfig;
import com.evveza.adreader.bean.newUserRaffle.RaffleResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Prize board of the new-user raffle: the configured prizes in two rows, and a highlight that runs
 * over them. startRaffle sets the highlight running; scrollToPrize (called once the server has
 * drawn) lets it run one more round, slow down and stop on the prize, then the game callback fires.
 */
public class NewUserRaffleView extends LinearLayout {

    public interface RaffleGameCallback {
        void gameFinish();
    }

    private static final int COLUMNS = 4;
    private static final long STEP_MILLIS = 100;
    private static final int CELL_COLOR = Color.parseColor("#FFF3D6");
    private static final int CELL_ACTIVE_COLOR = Color.parseColor("#FF5B45");

    private final List<TextView> cells = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RaffleResult raffleResult;
    private RaffleGameCallback gameCallback;
    private boolean running;
    private int current = -1;
    /** Steps left before the highlight stops; -1 while the prize is not known yet. */
    private int stepsLeft = -1;

    private final Runnable stepTask = new Runnable() {
        @Override
        public void run() {
            if (cells.isEmpty()) {
                finishGame();
                return;
            }
            highlight((current + 1) % cells.size());
            if (stepsLeft > 0) {
                stepsLeft--;
            }
            if (stepsLeft == 0) {
                finishGame();
                return;
            }
            // The last round slows down, one step longer for each of its final cells.
            long delay = stepsLeft > 0 && stepsLeft < cells.size() ? STEP_MILLIS * (cells.size() - stepsLeft + 1) : STEP_MILLIS;
            handler.postDelayed(this, delay);
        }
    };

    public NewUserRaffleView(Context context) {
        this(context, null);
    }

    public NewUserRaffleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Builds one cell per configured prize, in prize order, so prize index i is cell i.
     */
    public void setRaffleConfig(RaffleConfig config, Activity activity) {
        removeAllViews();
        cells.clear();
        if (config == null || config.getPrizeList() == null) {
            return;
        }
        LinearLayout row = null;
        for (RaffleResult.Prize prize : config.getPrizeList()) {
            if (row == null || row.getChildCount() == COLUMNS) {
                row = new LinearLayout(activity);
                row.setOrientation(HORIZONTAL);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            TextView cell = new TextView(activity);
            cell.setGravity(Gravity.CENTER);
            cell.setText(prize.getDe());
            cell.setTextColor(Color.parseColor("#333333"));
            cell.setBackgroundColor(CELL_COLOR);
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            cell.setPadding(0, padding, 0, padding);
            LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
            params.setMargins(padding / 4, padding / 4, padding / 4, padding / 4);
            row.addView(cell, params);
            cells.add(cell);
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void startRaffle(RaffleGameCallback callback) {
        if (running) {
            return;
        }
        gameCallback = callback;
        running = true;
        stepsLeft = -1;
        handler.post(stepTask);
    }

    public RaffleResult getRaffleResult() {
        return raffleResult;
    }

    public void setRaffleResult(RaffleResult raffleResult) {
        this.raffleResult = raffleResult;
    }

    /**
     * Stops the running highlight on the cell of the given prize index after one more round.
     */
    public void scrollToPrize(int index) {
        if (!running || cells.isEmpty()) {
            return;
        }
        int target = Math.max(0, Math.min(index, cells.size() - 1));
        int distance = (target - current + cells.size()) % cells.size();
        stepsLeft = cells.size() + (distance == 0 ? cells.size() : distance);
    }

    private void highlight(int index) {
        if (current >= 0 && current < cells.size()) {
            cells.get(current).setBackgroundColor(CELL_COLOR);
        }
        current = index;
        cells.get(current).setBackgroundColor(CELL_ACTIVE_COLOR);
    }

    private void finishGame() {
        handler.removeCallbacks(stepTask);
        running = false;
        stepsLeft = -1;
        if (gameCallback != null) {
            gameCallback.gameFinish();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(stepTask);
        super.onDetachedFromWindow();
    }
}
