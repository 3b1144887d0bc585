/*
 * Shows one page made of an image, a message and a button, each given by resource id. newInstance
 * stores the three ids in the arguments bundle, and onCreateView reads them back under the same
 * keys, so the fragment must be built through newInstance. Button taps go to the host, which
 * onAttach picks up when it implements OnNextListener.
 */
package app.usp;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.soltator.android.R;

public class UspItemFragment extends Fragment {

    public static UspItemFragment newInstance(int imageId, int textId, int buttonId) {
        UspItemFragment pageFragment = new UspItemFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("image", imageId);
        arguments.putInt("message", textId);
        arguments.putInt("button", buttonId);
        pageFragment.setArguments(arguments);

        return pageFragment;
    }

    public interface OnNextListener {
        void next();
    }

    public OnNextListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts must implement OnNextListener, since the button's click handler calls
        // listener.next() directly.
        if (context instanceof OnNextListener) {
            listener = (OnNextListener)context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_usp_item, container, false);
        final ImageView image = view.findViewById(R.id.image);
        final TextView message = view.findViewById(R.id.message);
        final Button button = view.findViewById(R.id.button);

        // Null when the fragment was created without newInstance; a missing key reads as 0 from
        // getInt.
        final Bundle arguments = getArguments();
        image.setImageResource(arguments.getInt("image"));
        message.setText(arguments.getInt("message"));
        button.setText(arguments.getInt("button"));
        button.setOnClickListener(v -> listener.next());

        return view;
    }
}
