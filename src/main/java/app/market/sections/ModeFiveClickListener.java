package app.market.sections;

import android.view.View;

public class ModeFiveClickListener implements View.OnClickListener {
    public final BandCarousel owner;

    public ModeFiveClickListener(BandCarousel owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Any click resets the carousel's selections for mode 5.
        BandCarousel.resetSelectionsFor(this.owner, 5);
    }
}
