package app.shoppingcart.emptystate;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltator.android.R;

/** Fills the "find more wines" texts under a cart list, with an optional picture above them. */
public class EmptyStateHelper {

    public static void bind(Context context, View picture, TextView info, TextView goTo, boolean showPicture) {
        if (picture != null) picture.setVisibility(showPicture ? View.VISIBLE : View.GONE);
        info.setText(context.getString(R.string.carts_find_more_wines));
        goTo.setText(context.getString(R.string.carts_browse_market));
    }
}
