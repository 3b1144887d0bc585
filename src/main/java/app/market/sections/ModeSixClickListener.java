/*
 * Click handler that calls GuideBand.resetSelectionsFor with its owning band and mode 6.
 */
package app.market.sections;

import android.view.View;

public class ModeSixClickListener implements View.OnClickListener {
    public final GuideBand owner;

    public ModeSixClickListener(GuideBand owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        GuideBand.resetSelectionsFor(this.owner, 6);
    }
}
