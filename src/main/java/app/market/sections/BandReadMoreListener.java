/*
 * Opens a read-more dialog for one editorial band when its button is tapped. A tap logs an
 * analytics event and removes any fragment already shown under the shared dialog tag. It then
 * shows the dialog cached in the host's scrollStates slot for this band's position, building it
 * from the backend's name, description, update time and author only on the first tap.
 */
package app.market.sections;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.vivino.restmanager.vivinomodels.TopListBackend;
import com.soltator.android.CoreApplication;

import app.analytics.MarketEvent;
import app.market.ReadMoreDialogFragment;

/**
 *
 * The listener called by the read more button for each band
 */

public class BandReadMoreListener implements View.OnClickListener {

    public final EditorialTopList host;
    public final TopListBackend backend;
    public final int position;

    public BandReadMoreListener(EditorialTopList host, TopListBackend backend, int position) { 
        this.host = host;
        this.backend = backend;
        this.position = position;
    }

    @Override
    public void onClick(View v) {

        CoreApplication.analytics.onAnalyticsEvent(MarketEvent.AnalyticsEvent.MARKET_ACTION_BAND, "Band type", "Editorial", "Action", "Read more", "Name", backend.getName(), "Position of the band", host.position());
        FragmentTransaction t = host.session.beginTransaction();
        // Every band uses the same tag, so a dialog left open from another band is removed in this
        // transaction before the new one is shown.
        Fragment f = host.session.findFragmentByTag("ReadMoreDialogFragment");

        if (f != null)
            t.remove(f);

        t.addToBackStack(null);

        // The dialog is cached per position, so later taps on the same band reuse one instance,
        // and isAdded below keeps that instance from being shown twice.
        if (host.scrollStates[position] == null) 
            host.scrollStates[position] = ReadMoreDialogFragment.create(backend.getName(), backend.getDescription(), backend.getUpdated_at(), backend.author);

        if (!host.scrollStates[position].isAdded())  {
            DialogFragment d = host.scrollStates[position];
            d.show(t, "ReadMoreDialogFragment");
        }
     
    }
        
}
