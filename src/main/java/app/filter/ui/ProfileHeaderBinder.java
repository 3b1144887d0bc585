/*
 * Binds a single profile-header row whose presence follows the user field: b() answers one row
 * when a user is set and none otherwise. On bind, the texts and picture come from the ProfileHost,
 * the counts from the host or the user's statistics, and the tappable parts open follower lists or
 * call the Listener's setExpanded. The downloading and hasBackgroundImage flags are read on each
 * bind, so a change to them shows only after the row is bound again.
 */
package app.filter.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.soltator.databasemanager.vivinomodels.User;
import com.android.soltator.databasemanager.vivinomodels.UserStatistics;
import com.android.vivino.MainApplication;
import com.soltator.android.R;
import com.squareup.picasso.Picasso;

import app.core.main.host.ProfileHost;
import app.images.ImageConfig;
import app.media.ImageUrls;
import app.social.user.UserListActivity;
import h.x.a.d_2;

/**
 * The profile's first row: picture, name, alias, country, bio, website, the wine counts, the
 * follower counts (a tap lists the followers and followings) and, while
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
    /**
     * Null means no row; onBindViewHolder dereferences it, so it must be set before the row is
     * bound.
     */
    public User user;
    public boolean downloading;
    /**
     * True makes the row's background transparent instead of the header color.
     */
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
        // The signed-in user's counts come from the device; another user's from their statistics.
        UserStatistics statistics = user.getUserStatistics();
        boolean own = MainApplication.isCurrentUser(user);
        // Example: for the signed-in user with 40 vintages in statistics, the host's owned count
        // is shown instead; another user without statistics falls back to the host's counts as
        // well.
        holder.counts.setText(holder.itemView.getResources().getString(R.string.profile_counts,
                count(own || statistics == null ? host.getOwnedWineCount() : statistics.getUser_vintages_count()),
                count(own || statistics == null ? host.getReviewCount() : statistics.getRatings_count()),
                count(own || statistics == null ? host.getListCount() : statistics.getWishlist_count())));
        // Without statistics both the followers and the followings read 0.
        holder.followers.setText(holder.itemView.getResources().getString(R.string.profile_followers,
                statistics != null ? count(statistics.getFollowers_count()) : 0));
        // The lambda reads the user field when tapped, not when bound; true lists followers and
        // false, below, followings.
        holder.followers.setOnClickListener(v -> v.getContext().startActivity(UserListActivity.follows(v.getContext(), user.getId(), true)));
        holder.followings.setText(holder.itemView.getResources().getString(R.string.profile_followings,
                statistics != null ? count(statistics.getFollowings_count()) : 0));
        holder.followings.setOnClickListener(v -> v.getContext().startActivity(UserListActivity.follows(v.getContext(), user.getId(), false)));
        holder.downloading.setVisibility(downloading ? View.VISIBLE : View.GONE);
        holder.itemView.setBackgroundResource(hasBackgroundImage ? android.R.color.transparent : R.color.profile_header_background);
        String image = host.getUserImage();
        // Without an image URL no load starts and the picture view is left as it is.
        if (image != null) {
            Picasso.get().load(ImageUrls.resolve(image)).transform(ImageConfig.transformation).into(holder.picture);
        }
        // This row only ever passes true, so it can expand the styles but not collapse them.
        holder.showAllStyles.setOnClickListener(v -> listener.setExpanded(true));
    }

    /**
     * Unboxes a possibly null count, so null shows as 0 and 12 as 12.
     */
    private static int count(Integer value) {
        return value != null ? value : 0;
    }

    /** Views of the header row. */
    public static class Holder extends RecyclerView.ViewHolder {
        final ImageView picture;
        final TextView name, alias, country, bio, website, counts, followers, followings, downloading, showAllStyles;

        /**
         * Each view is looked up once here, so every bind reuses the references.
         */
        Holder(View view) {
            super(view);
            picture = view.findViewById(R.id.profile_picture);
            name = view.findViewById(R.id.profile_name);
            alias = view.findViewById(R.id.profile_alias);
            country = view.findViewById(R.id.profile_country);
            bio = view.findViewById(R.id.profile_bio);
            website = view.findViewById(R.id.profile_website);
            counts = view.findViewById(R.id.profile_counts);
            followers = view.findViewById(R.id.profile_followers);
            followings = view.findViewById(R.id.profile_followings);
            downloading = view.findViewById(R.id.profile_downloading);
            showAllStyles = view.findViewById(R.id.profile_show_all_styles);
        }
    }
}
