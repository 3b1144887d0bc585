/*
 * Countdown that on each tick rewrites a super card's offer timer text, formatting the remaining
 * milliseconds as a Date with BandsAdapter.timeFormat; the adapter argument is not kept, and
 * finishing does nothing.
 */
package app.market.sections;

import android.os.CountDownTimer;

import java.util.Date;

public class SuperCardCountdownTimer extends CountDownTimer {
    public final BandsAdapter.SuperCardAdapter.SuperCardItemHolder holder;

    public SuperCardCountdownTimer(BandsAdapter.SuperCardAdapter adapter, long millisInFuture, long countDownInterval, BandsAdapter.SuperCardAdapter.SuperCardItemHolder holder) {
        super(millisInFuture, countDownInterval);
        this.holder = holder;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        final Date date = new Date(millisUntilFinished);
        holder.offerTimer.setText(BandsAdapter.timeFormat.format(date));
        holder.offerTimer.invalidate();
    }

    @Override
    public void onFinish() {
    }
}
