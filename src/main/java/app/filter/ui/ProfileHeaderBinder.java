package app.filter.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.soltator.databasemanager.vivinomodels.User;
import com.soltator.android.R;
import com.squareup.picasso.Picasso;

import app.core.main.host.ProfileHost;
import app.images.ImageConfig;
import app.media.ImageUrls;
import h.x.a.d_2;

/**
 * The profile's first row: picture, name, alias, country, bio, website, the wine counts and, while
 * the user's wines download, a notice. Values come from the host; nothing shows until a user is set.
 */
public class ProfileHeaderBinder extends h.x.a.b<ProfileHeaderBinder.Holder> {

    /** What the header reports back to its screen. */
    public interface Listener {
        void onVariantChanged(int variant);

        void setExpanded(boolean expanded);
    }

    public final d_2 adapter;
    public final ProfileHost host;
    public final Listener listener;
    public User user;
    public boolean downloading;
    public boolean hasBackgroundImage;

    public ProfileHeaderBinder(d_2 adapter, ProfileHost host, Listener listener) {
        super(adapter);
        this.adapter = adapter;
        this.host = host;
        this.listener = listener;
    }

    @Override
    public int b() {
        return user != null ? 1 : 0;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_header, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.name.setText(host.getDisplayName());
        holder.alias.setText(host.getAlias());
        holder.country.setText(host.getCountry());
        holder.bio.setText(host.getBio());
        holder.website.setText(host.getWebsite());
        holder.counts.setText(holder.itemView.getResources().getString(R.string.profile_counts,
                count(host.getOwnedWineCount()), count(host.getReviewCount()), count(host.getListCount())));
        holder.downloading.setVisibility(downloading ? View.VISIBLE : View.GONE);
        holder.itemView.setBackgroundResource(hasBackgroundImage ? android.R.color.transparent : R.color.profile_header_background);
        String image = host.getUserImage();
        if (image != null) {
            Picasso.get().load(ImageUrls.resolve(image)).transform(ImageConfig.transformation).into(holder.picture);
        }
        holder.showAllStyles.setOnClickListener(v -> listener.setExpanded(true));
    }

    private static int count(Integer value) {
        return value != null ? value : 0;
    }

    /** Views of the header row. */
    public static class Holder extends RecyclerView.ViewHolder {
        final ImageView picture;
        final TextView name, alias, country, bio, website, counts, downloading, showAllStyles;

        Holder(View view) {
            super(view);
            picture = view.findViewById(R.id.profile_picture);
            name = view.findViewById(R.id.profile_name);
            alias = view.findViewById(R.id.profile_alias);
            country = view.findViewById(R.id.profile_country);
            bio = view.findViewById(R.id.profile_bio);
            website = view.findViewById(R.id.profile_website);
            counts = view.findViewById(R.id.profile_counts);
            downloading = view.findViewById(R.id.profile_downloading);
            showAllStyles = view.findViewById(R.id.profile_show_all_styles);
        }
    }
}
