/*
 * Fills its view from the fragment_empty_order_history layout alone, with no arguments, state or
 * listeners.
 */
package app.shoppingcart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.soltator.android.R;

/** Says that the user has no orders yet. */
public class EmptyOrderHistoryFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_empty_order_history, container, false);
    }
}
