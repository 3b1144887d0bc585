/*
 * Contract for a band: its type, load2 reporting through a BandCallback, show2, hide and cancel.
 */
package app.market.sections;

import com.soltator.android.models.Band;

import app.shoppingcart.BandCallback;

import java.io.IOException;

public interface BandController {
    Band.Type getType(); //type of the band

    void load2(BandCallback callback) throws IOException;

    void show2();
    void hide();

    void cancel();
}
