/*
 * Shows images from the device's media store in a list once storage reading is allowed, and a
 * permission panel otherwise. onResume checks READ_EXTERNAL_STORAGE every time the screen returns,
 * so a grant made in the dialog or in app settings loads the images on the next resume. The
 * panel's button either requests the permission or, when a request would show no dialog, opens the
 * app's settings page. loadImages keeps one adapter across calls and reports each size change to
 * it as ranges.
 */
package app.feed.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vivino.MainApplication;
import com.android.vivino.views.AnimationUtils;
import com.soltator.activityfeed.R;

import app.activityfeed.adapter.MediaAdapter;
import app.feature.activityfeed.util.MediaStoreLoader;

import java.util.List;

public class MediaStoreFragment extends Fragment
{
    public static final String TAG = MediaStoreFragment.class.getSimpleName();

    public RecyclerView imagesView;
    public View permissionsContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_media_store, container, false);
        imagesView = (RecyclerView) view.findViewById(R.id.images);
        permissionsContainer = view.findViewById(R.id.permissions_container);

        Button goToSettingsButton = (Button) view.findViewById(R.id.permissions_button);
        goToSettingsButton.setOnClickListener(view1 ->
        {
            if(getActivity() != null)
            {
                // Android returns false before the first request and once the user has chosen not
                // to be asked again. Only then would the dialog not appear, so app settings open.
                if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) || !MainApplication.getPreferences().getBoolean("asked " + Manifest.permission.READ_EXTERNAL_STORAGE, false))
                {
                    ActivityCompat.requestPermissions(
                        getActivity(),
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        1);
                    // Records that a request was made, so later taps can tell the very first
                    // request apart from a permanent refusal.
                    MainApplication.getPreferences().edit().putBoolean("asked " + Manifest.permission.READ_EXTERNAL_STORAGE, true).apply();
                }
                else
                {
                    final Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    i.setData(Uri.parse("package:" + getActivity().getPackageName()));
                    startActivity(i);
                }
            }
        });
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if(getActivity() != null)
        {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            {
                loadImages();
            }
            else
            {
                // 8 is View.GONE, so the panel animates in only from fully hidden and is not shown
                // again while already on screen.
                if (8 == permissionsContainer.getVisibility())
                    AnimationUtils.showView(permissionsContainer);
            }
        }
    }

    /**
     * Hides the panel if it is shown, creates the adapter on first use, then loads the media off
     * the main thread through MediaStoreLoader.
     */
    public void loadImages()
    {
        if (permissionsContainer.getVisibility() == View.VISIBLE)
            AnimationUtils.hideView(permissionsContainer);

        MediaAdapter adapter = (MediaAdapter) imagesView.getAdapter();
        if (adapter == null)
        {
            adapter = new MediaAdapter(getActivity());
            imagesView.setAdapter(adapter);
        }

        final MediaAdapter mediaAdapter = adapter;

        new MediaStoreLoader(getActivity())
        {
            @Override
            public void onPostExecute(Object result)
            {
                List data = (List) result;

                String message = "img size: " + data.size();
                int newSize = data.size();
                int previousSize = mediaAdapter.getItemCount();

                mediaAdapter.setMediaItems(data);

                // Compares counts only. With 10 old and 7 new items, positions 7–9 are removed and
                // 0–6 marked changed. With 7 old and 10 new, 7–9 are inserted and 0–6 marked
                // changed.
                if (previousSize > newSize)
                {
                    mediaAdapter.notifyItemRangeRemoved(newSize, previousSize - newSize);
                }
                else if (newSize > previousSize)
                {
                    mediaAdapter.notifyItemRangeInserted(previousSize, newSize - previousSize);
                }

                mediaAdapter.notifyItemRangeChanged(0, Math.min(previousSize, newSize));
            }
        }.execute();
    }

    public interface ImageSelectionListener
    {
        void onImageSelected(String filePath);
    }
}
