/*
 * Click handler that calls GuideBand.resetSelectionsFor with its owning band and mode 5.
 */
package app.market.sections;

import android.view.View;

public class ModeFiveClickListener implements View.OnClickListener {
    public final GuideBand owner;

    public ModeFiveClickListener(GuideBand owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        GuideBand.resetSelectionsFor(this.owner, 5);
    }
}
