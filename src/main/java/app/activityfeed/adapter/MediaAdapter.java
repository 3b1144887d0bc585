/*
 * Shows each file path in the list as a center-cropped image. Picasso loads the images, and each
 * path is captured in that cell's tap listener.
 */
package app.activityfeed.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.soltator.android.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.feed.ui.MediaStoreFragment;

/**
 * Grid of device images; a tap hands the image's path to the activity when it is an
 * ImageSelectionListener. Callers notify after setMediaItems.
 */
public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.ImageHolder> {

    public final Activity activity;
    /**
     * Paths of image files on the device; setMediaItems replaces this reference with the caller's
     * list, with no copy.
     */
    public List<String> mediaItems = new ArrayList<>();

    public MediaAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setMediaItems(List<String> items) {
        mediaItems = items;
    }

    @Override
    public int getItemCount() {
        return mediaItems.size();
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media, parent, false));
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {
        String path = mediaItems.get(position);
        // fit() waits until the cell has been laid out and then scales the image to it.
        Picasso.get().load(new File(path)).fit().centerCrop().into(holder.image);
        holder.itemView.setOnClickListener(v -> {
            // Checked at tap time; if the activity does not implement the listener, the tap does
            // nothing.
            if (activity instanceof MediaStoreFragment.ImageSelectionListener) {
                ((MediaStoreFragment.ImageSelectionListener) activity).onImageSelected(path);
            }
        });
    }

    /** One image of the grid. */
    public static class ImageHolder extends RecyclerView.ViewHolder {
        public final ImageView image;

        public ImageHolder(View itemView) {
            super(itemView);
            // The root view of item_media must itself be an ImageView.
            image = (ImageView) itemView;
        }
    }
}
