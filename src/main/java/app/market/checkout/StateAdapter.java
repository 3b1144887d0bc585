package app.market.checkout;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.android.soltator.databasemanager.othermodels.Address;

/** The state names of a country (us, br) for the address form's drop-down, filtered as typed. */
public class StateAdapter extends ArrayAdapter<String> {

    public StateAdapter(Context context, String country, boolean isShipTo, int itemLayout) {
        super(context, itemLayout, Address.getStates(context, country, isShipTo));
    }
}
