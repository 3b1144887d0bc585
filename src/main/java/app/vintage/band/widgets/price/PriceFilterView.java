package app.vintage.band.widgets.price;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.soltator.databasemanager.vivinomodels.WineExplorerSearch;
import com.soltator.android.R;

import java.util.Locale;

/**
 * Price range picker inside a filter header: two bars (lowest and highest price, whole units up
 * to {@link #MAX_PRICE}, the lowest at most the highest) and the range as text. The listener
 * hears each change the user makes.
 */
public class PriceFilterView {
    public static final int MAX_PRICE = 500;

    public interface PriceRangeListener {
        void onMinPriceChanged(float priceMin);

        void onMaxPriceChanged(float priceMax);
    }

    public final SeekBar minBar;
    public final SeekBar maxBar;
    public final TextView rangeText;
    public PriceRangeListener listener;

    public PriceFilterView(View root, PriceRangeListener listener) {
        minBar = root.findViewById(R.id.price_min);
        maxBar = root.findViewById(R.id.price_max);
        rangeText = root.findViewById(R.id.price_range);
        this.listener = listener;
    }

    /** Shows the search's range (none: the whole scale); with enabled false the bars cannot be moved. */
    public void bindSearch(WineExplorerSearch search, boolean enabled) {
        minBar.setMax(MAX_PRICE);
        maxBar.setMax(MAX_PRICE);
        minBar.setProgress(search.getPrice_range_minimum() != null ? Math.round(search.getPrice_range_minimum()) : 0);
        maxBar.setProgress(search.getPrice_range_maximum() != null ? Math.round(search.getPrice_range_maximum()) : MAX_PRICE);
        minBar.setEnabled(enabled);
        maxBar.setEnabled(enabled);
        showRange();
        minBar.setOnSeekBarChangeListener(new Change(true));
        maxBar.setOnSeekBarChangeListener(new Change(false));
    }

    void showRange() {
        rangeText.setText(String.format(Locale.getDefault(), "%d - %d", minBar.getProgress(), maxBar.getProgress()));
    }

    class Change implements SeekBar.OnSeekBarChangeListener {
        final boolean min;

        Change(boolean min) {
            this.min = min;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser && (min ? progress > maxBar.getProgress() : progress < minBar.getProgress())) {
                // the lowest price stays at most the highest
                progress = (min ? maxBar : minBar).getProgress();
                seekBar.setProgress(progress);
            }
            showRange();
            if (fromUser && listener != null) {
                if (min) {
                    listener.onMinPriceChanged(progress);
                } else {
                    listener.onMaxPriceChanged(progress);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
