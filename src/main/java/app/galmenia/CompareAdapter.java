/*
 * Feeds a RecyclerView from a list of QuickCompare entities. Each row is a full vintage card (type
 * 0) when its label scan has a vintage, and a pending-scan card (type 1) otherwise. Binding reads
 * straight from the greenDAO entities and runs local queries for the wishlist marker and the top
 * expert reviews. A click looks up the row's position at click time, reloads the entity and opens
 * a share dialog for a matched scan or the scan's profile for a pending one. The caller assigns
 * the list through the compares field. The context must be an AppCompatActivity, and a
 * CompareWinesActivity for item clicks, because both casts are made.
 */
package app.galmenia;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import app.common.CollectionHelper;
import app.db.DatabaseHelper;
import app.dialogs.ChangeWineOrYearDialog;
import app.dialogs.ErrorDialog;
import app.jobs.VintageUpdateEvent;
import app.labelscan.MatchStatusHelper;
import app.labelscan.ProfileNavigator;
import app.location.AccountHelper;
import app.location.FeedSource;
import app.location.ShareDialog;
import app.location.VintageHelper;
import app.network.NetworkUtils;
import app.images.ImageConfig;
import app.social.user.EmptyViewHolder;
import app.social.user.VintageViewHolder;

import com.android.vivino.MainApplication;
import com.android.vivino.activities.CompareWinesActivity;
import com.android.soltator.databasemanager.othermodels.MatchStatus;
import com.android.soltator.databasemanager.othermodels.UploadStatus;
import com.android.soltator.databasemanager.vivinomodels.ExpertReview;
import com.android.soltator.databasemanager.vivinomodels.ExpertReviewDao;
import com.android.soltator.databasemanager.vivinomodels.Food;
import com.android.soltator.databasemanager.vivinomodels.LabelScan;
import com.android.soltator.databasemanager.vivinomodels.QuickCompare;
import com.android.soltator.databasemanager.vivinomodels.UserVintage;
import com.android.soltator.databasemanager.vivinomodels.UserVintageDao;
import com.android.soltator.databasemanager.vivinomodels.WineImage;
import com.android.vivino.views.ViewUtils;

import app.common.ErrorParser;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

import soltator.web.app.R;

public class CompareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Cast to AppCompatActivity for dialogs and to CompareWinesActivity on item clicks, so it must
     * be such an activity rather than an application context.
     */
    public final Context context;
    /**
     * Assigned from outside; while it is null the adapter reports zero items. Adapter positions
     * index it directly, and removeCompare keeps it in step with the RecyclerView.
     */
    public List<QuickCompare> compares;
    public LayoutInflater inflater;
    /**
     * The pattern "#.0" always prints one decimal: 4 becomes "4.0", and 3.75 becomes "3.8" under
     * DecimalFormat's default half-even rounding.
     */
    public DecimalFormat ratingFormat;

    public CompareAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ratingFormat = new DecimalFormat("#.0");
    }

    /**
     * Returns null for an index at or past the end, so a stale position after removals gives null
     * instead of throwing; a negative index is not checked here.
     */
    public QuickCompare getQuickCompare(final int i) {
        if (i < compares.size())
            return compares.get(i);
        return null;
    }

	public final void removeCompare(int position) {
		if (position != RecyclerView.NO_POSITION) {
			int pos = position;
            // The entity is deleted from the database before it leaves the list, because
            // getQuickCompare must still find it at this position.
            getQuickCompare(position).delete();
			compares.remove(pos);
			// notifyItemRemoved animates only this row and shifts the adapter positions of the
			// rows after it.
			notifyItemRemoved(pos);
		}
	}

    @Override
    public int getItemCount() {
        return compares != null ? compares.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        QuickCompare wine = getQuickCompare(position);
        // The scan is reloaded from the database first, since a vintage may have been attached
        // after the entity was loaded; if the reload fails, the cached state decides the type.
        if (wine.getLabelScan() != null) {
            try {
                wine.getLabelScan().refresh();
            } catch (Exception ignored) {}
        }
        // A scan matched to a vintage gets the full card; no scan, or a scan without a vintage,
        // gives type 1, the pending card.
        if (wine.getLabelScan() != null && wine.getLabelScan().getVintage() != null) {
            return 0;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The holder's own type is used, so the casts below match the type the holder was created
        // for.
        switch (holder.getItemViewType()) {
            case 0:
                VintageViewHolder vvh = (VintageViewHolder) holder;

                final QuickCompare compare = getQuickCompare(position);

                // The position is read from the holder at click time, so list changes are followed.
                vvh.clickArea.setOnClickListener(v -> { int p = vvh.getAdapterPosition(); if (p != RecyclerView.NO_POSITION) onCompareItemClicked(vvh.wineImage, p); });

                // The icon shows when the current user has at least one UserVintage row for this
                // vintage with a wishlisted time set.
                boolean bShowViewedIcon = false;
                if (compare != null && compare.getLabelScan() != null) {
                    QueryBuilder<UserVintage> qb = DatabaseHelper.getUserVintageDao().queryBuilder();
                    qb.where(CollectionHelper.currentUserCondition(UserVintageDao.Properties.User_id), new WhereCondition[]{UserVintageDao.Properties.Wishlisted_at.isNotNull(), UserVintageDao.Properties.Vintage_id.eq(compare.getLabelScan().getVintage_id())});
                    long count = qb.count();
                    bShowViewedIcon = count > 0;
                }

                // SearchView.INVISIBLE is the constant inherited from View; INVISIBLE rather than
                // GONE keeps the icon's space, so the row layout does not shift.
                vvh.wishlistIcon.setVisibility(bShowViewedIcon ? View.VISIBLE : android.widget.SearchView.INVISIBLE);

                // Falls back to an empty name when any link from scan to local wine is missing or
                // the name is empty.
                final String name;
                if (compare != null && compare.getLabelScan() != null && compare.getLabelScan().getVintage() != null && compare.getLabelScan().getVintage().getLocal_wine() != null && !TextUtils.isEmpty(compare.getLabelScan().getVintage().getLocal_wine().getName())) {
                    name = compare.getLabelScan().getVintage().getLocal_wine().getName();
                } else {
                    name = "";
                }

                // Holds the full title shown as the wine name. For year "U.V." it is just the
                // name; for "N.V." it is the name with the n_v string; otherwise it is the name
                // and the year (empty if null) through wine_and_vintage. Without a vintage it is
                // null, which clears the text.
                final String year;
                if (compare != null && compare.getLabelScan() != null && compare.getLabelScan().getVintage() != null && "U.V.".equalsIgnoreCase(compare.getLabelScan().getVintage().getYear())) {
                    year = name;
                } else if (compare != null && compare.getLabelScan() != null && compare.getLabelScan().getVintage() != null && "N.V.".equalsIgnoreCase(compare.getLabelScan().getVintage().getYear())) {
                    year = String.format(this.context.getString(R.string.wine_and_vintage), name, this.context.getString(R.string.n_v));
                } else if (compare != null && compare.getLabelScan() != null && compare.getLabelScan().getVintage() != null) {
                    year = String.format(this.context.getString(R.string.wine_and_vintage), name, compare.getLabelScan().getVintage().getYear() == null ? "" : compare.getLabelScan().getVintage().getYear());
                } else {
                    year = null;
                }

                vvh.wineName.setText(year);

                // Country and Region
                final String country = (compare != null && compare.getLabelScan() != null) ? VintageHelper.getCountryName(compare.getLabelScan().getVintage()) : null;
                final String region = (compare != null && compare.getLabelScan() != null) ? VintageHelper.getRegionName(compare.getLabelScan().getVintage()) : null;

                // Set on every bind, so a recycled holder never keeps the previous row's flag.
                vvh.regionCountry.setCompoundDrawablesWithIntrinsicBounds(ViewUtils.getCountryFlagDrawable(context, country), null, null, null);

                // Builds "region, country" with the country code turned into a display name in the
                // app locale: region "Tuscany" with code "it" gives "Tuscany, Italy" in English.
                // Either part alone has no comma; with neither, the view is hidden.
                StringBuilder sb = new StringBuilder(50);
                if (!TextUtils.isEmpty(region))
                    sb.append(region);

                if (!TextUtils.isEmpty(country)) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(new Locale("", country).getDisplayCountry(MainApplication.locale));
                }

                if (sb.length() > 0) {
                    vvh.regionCountry.setText(sb.toString());
                    vvh.regionCountry.setVisibility(View.VISIBLE);
                } else {
                    vvh.regionCountry.setVisibility(View.GONE);
                }

                // Wine text
                String wineText = compare != null && compare.getUserVintage() != null ? ErrorParser.getWineText(compare.getUserVintage()) : "";
                if (compare != null && compare.getLabelScan() != null && compare.getLabelScan().getVintage() != null && TextUtils.isEmpty(wineText) && compare.getLabelScan().getVintage().getLocal_wine() != null && compare.getLabelScan().getVintage().getLocal_wine().getLocal_winery() != null) {
                    wineText = compare.getLabelScan().getVintage().getLocal_wine().getLocal_winery().getName();
                }
                vvh.wineryName.setText(wineText);

                // PriceAvailability
                vvh.price.setText((compare != null && compare.getLabelScan() != null && compare.getLabelScan().getVintage_id() != null && compare.getLabelScan().getVintage().getPriceAvailability() != null && compare.getLabelScan().getVintage().getPriceAvailability().getMedian() != null) ? com.android.vivino.views.TextUtils.avgPriceFormatter(compare.getLabelScan().getVintage().getPriceAvailability().getMedian().getAmount(), java.util.Currency.getInstance(compare.getLabelScan().getVintage().getPriceAvailability().getCurrency()), MainApplication.locale) : null);

                // Rating
                if (compare.getLabelScan().getVintage() != null
                        && compare.getLabelScan().getVintage().getLocal_statistics() != null
                        && compare.getLabelScan().getVintage().getLocal_statistics().getRatings_average() != null
                        && compare.getLabelScan().getVintage().getLocal_statistics().getRatings_average() > 0) {

                    // Only a positive average shows the three rating views; a missing or zero
                    // average hides them all.
                    vvh.ratingAverage.setText(ratingFormat.format(compare.getLabelScan().getVintage().getLocal_statistics().getRatings_average()));
                    vvh.ratingAverage.setVisibility(View.VISIBLE);

                    vvh.ratingBar.setRating(compare.getLabelScan().getVintage().getLocal_statistics().getRatings_average());
                    vvh.ratingBar.setVisibility(View.VISIBLE);

                    // getQuantityString chooses the plural form from the count's int value and
                    // also receives the count as the format argument.
                    vvh.ratingsCount.setText(context.getResources().getQuantityString(R.plurals.ratings_plural, compare.getLabelScan().getVintage().getLocal_statistics().getRatings_count().intValue(), compare.getLabelScan().getVintage().getLocal_statistics().getRatings_count()));
                    vvh.ratingsCount.setVisibility(View.VISIBLE);

                } else {
                    vvh.ratingAverage.setVisibility(View.GONE);
                    vvh.ratingBar.setVisibility(View.GONE);
                    vvh.ratingsCount.setVisibility(View.GONE);
                }

                loadWineImage(compare, vvh.wineImage);

                if (compare.getLabelScan() != null && compare.getLabelScan().getVintage() != null && compare.getLabelScan().getVintage().getLocal_wine() != null && compare.getLabelScan().getVintage().getLocal_wine().getFoodList() != null && !compare.getLabelScan().getVintage().getLocal_wine().getFoodList().isEmpty()) {
                    vvh.foodSection.setVisibility(View.VISIBLE);
                    vvh.foodIcons.setVisibility(View.VISIBLE);
                    vvh.foodLabel.setVisibility(View.VISIBLE);
                    // Icons from an earlier bind are cleared first because holders are recycled;
                    // -2 is WRAP_CONTENT for each new icon.
                    vvh.foodIcons.removeAllViews();
                    for (Food food : compare.getLabelScan().getVintage().getLocal_wine().getFoodList()) {
                        int drawableRes = ViewUtils.getFoodDrawableMedium(food.getId());
                        ImageView foodImage = new ImageView(context);
                        foodImage.setLayoutParams(new RelativeLayout.LayoutParams(-2, -2));
                        foodImage.setImageResource(drawableRes);
                        vvh.foodIcons.addView(foodImage);
                    }
                } else {
                    vvh.foodSection.setVisibility(View.GONE);
                    vvh.foodIcons.setVisibility(View.GONE);
                    vvh.foodLabel.setVisibility(View.GONE);
                }

                final ExpertReviewDao expertReviewDao;
                expertReviewDao = DatabaseHelper.getExpertReviewDao();
                final QueryBuilder<ExpertReview> expertReviewQueryBuilder = expertReviewDao.queryBuilder();
                // Reads up to three expert reviews for this vintage from the local database on
                // every bind, highest points first.
                expertReviewQueryBuilder.where(ExpertReviewDao.Properties.VintageId.eq(compare.getLabelScan().getVintage_id()), new WhereCondition[0]);
                expertReviewQueryBuilder.orderDesc(ExpertReviewDao.Properties.Points);
                expertReviewQueryBuilder.limit(3);
                final List<ExpertReview> expertReviews;
                expertReviews = expertReviewQueryBuilder.list();

                if (!expertReviews.isEmpty()) {
                    vvh.expertSection.setVisibility(View.VISIBLE);
                    vvh.expertReviewsContainer.setVisibility(View.VISIBLE);
                    vvh.expertLabel.setVisibility(View.VISIBLE);
                    // Cleared for the same recycling reason. Each review inflates its own item
                    // showing the reviewer's initials and points, with a right margin that
                    // CollectionHelper.applyDimension converts from 8.
                    vvh.expertReviewsContainer.removeAllViews();
                    String expertReviewsText = "expertReviews: " + expertReviews;
                    for (ExpertReview expertReview : expertReviews) {
                        final LinearLayout inflate = (LinearLayout) this.inflater.inflate(R.layout.expert_reviewer_item, vvh.expertReviewsContainer, false);
                        final TextView expertInitials = (TextView) inflate.findViewById(R.id.expertInitials);
                        final TextView expertPoints = (TextView) inflate.findViewById(R.id.expertPoints);
                        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
                        layoutParams.rightMargin = (int) CollectionHelper.applyDimension(this.context, 1, 8.0f);
                        inflate.setLayoutParams(layoutParams);
                        expertInitials.setText(expertReview.getExpertReviewer().getInitials());
                        expertPoints.setText(String.valueOf(expertReview.getPoints()));
                        vvh.expertReviewsContainer.addView(inflate);
                    }
                }
                else {
                    vvh.expertSection.setVisibility(View.GONE);
                    vvh.expertReviewsContainer.setVisibility(View.GONE);
                    vvh.expertLabel.setVisibility(View.GONE);
                }

                View actionButton = vvh.actionButton;
                // A new listener replaces the old one on every bind, so it always refers to this
                // row's compare and holder.
                actionButton.setOnClickListener(new VintageItemClickListener(this, actionButton, compare, vvh));
                break;
            case 1:
                EmptyViewHolder evh = (EmptyViewHolder) holder;

                final QuickCompare wine = getQuickCompare(position);

                evh.clickArea.setOnClickListener(v -> { int p = evh.getAdapterPosition(); if (p != RecyclerView.NO_POSITION) onCompareItemClicked(evh.wineImage, p); });

                loadWineImage(wine, evh.wineImage);

                // Status order: a failed upload shows the error text, then a set match status
                // shows MatchStatusHelper's text, and otherwise the photo is shown as still
                // uploading.
                LabelScan scan = (wine != null) ? wine.getLabelScan() : null;
                if (scan != null && UploadStatus.Failed.equals(scan.getUpload_status())) {
                    evh.statusText.setText(R.string.oops_error);
                } else if (scan != null && scan.getMatch_status() != null) {
                    // Display the message for the match status
                    MatchStatusHelper.Result result = MatchStatusHelper.getResult(scan.getMatch_status(), scan);
                    evh.statusText.setText(result.text);
                } else {
                    evh.statusText.setText(R.string.uploading_photo_string);
                }

                // Rebound on every bind for the same reason as the full card's action listener.
                evh.actionButton.setOnClickListener(new EmptyItemClickListener(this, evh.actionButton, wine, evh));
                break;
            default:
                break;
        }
    }

	@Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 0:
                final View view = CollectionHelper.inflate(parent, R.layout.compare_wine_item, parent, false);
                holder = new VintageViewHolder(view);
                break;
            // Any type other than 0 gets the empty layout, so a holder is always returned.
            default:
            case 1:
                final View emptyView = CollectionHelper.inflate(parent, R.layout.compare_wine_item_empty, parent, false);
                holder = new EmptyViewHolder(emptyView);
                break;

        }

        return holder;
    }

    /**
     * Uses the scan's own photo first, then the vintage's image. With neither, a warning is
     * logged and the target shows the placeholder.
     */
    public final void loadWineImage(QuickCompare wine, ImageView target) {

        WineImage wineImage = null;

        // wineImage stays null when there is no compare or no scan.
        if (wine == null || wine.getLabelScan() == null) {
        } else {
            wineImage = wine.getLabelScan().getWineImage();
        }

        final Uri labelUri;
        // The scan's own photo wins when it has a small image URI; otherwise the vintage's image
        // is used, and its URI may itself come back null.
        if (wineImage != null && VintageHelper.getSmallImageUri(wineImage) != null) {
            labelUri = VintageHelper.getSmallImageUri(wineImage);
        } else if (wine != null && wine.getLabelScan() != null && wine.getLabelScan().getVintage() != null && wine.getLabelScan().getVintage().getWineImage() != null) {
            labelUri = VintageHelper.getSmallImageUri(wine.getLabelScan().getVintage().getWineImage());
        } else {
            labelUri = null;
        }

        if (labelUri != null) {
            // Shows the placeholder while loading, fits the image to the target's measured size
            // and applies the shared transformation; no callback is passed.
            final RequestCreator request = Picasso.get().load(labelUri);

            request.placeholder(R.drawable.thumbnail_placeholder);
            request.fit();

            request.transform(ImageConfig.transformation);


            request.into(target, null);
        } else {
            // Cancelling first stops an earlier request for this recycled ImageView from
            // overwriting the placeholder when it finishes.
            Picasso.get().cancelRequest(target);
            target.setImageResource(R.drawable.thumbnail_placeholder);
            Log.w("g0", "No label !!");
        }
    }
    
    /**
     * Both branches remove any fragment under the same tag and add the transaction to the back
     * stack, so Back pops the dialog. Online it opens ChangeWineOrYearDialog for the compare's id;
     * offline it shows an ErrorDialog under that same tag.
     */
    public final void showChangeWineDialog(QuickCompare wine) {
    	if (NetworkUtils.isAvailable()) {
    		FragmentTransaction ft = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
        	Fragment prev = ((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag("ChangeWineOrYearDialog");
        	if (prev != null) {
        		ft.remove(prev);
        	}
        	ft.addToBackStack(null);
        	
        	ChangeWineOrYearDialog dialog = ChangeWineOrYearDialog.newInstance(wine.getId());
        	dialog.show(ft, "ChangeWineOrYearDialog");        	
    	} else {
    		FragmentTransaction ft = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
        	Fragment prev = ((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag("ChangeWineOrYearDialog");
        	if (prev != null) {
        		ft.remove(prev);
        	}
        	ft.addToBackStack(null);
        	
        	ErrorDialog dialog = ErrorDialog.newInstance(context.getString(R.string.error), context.getString(R.string.paused_label_heading), 0);
        	dialog.show(ft, "ChangeWineOrYearDialog");
    	}
    }

    public final void onCompareItemClicked(final ImageView clicked, int position) {
        QuickCompare compare = getQuickCompare(position);
        // A null compare means the position no longer fits the list, so the whole list is rebound
        // instead of acting on the click.
        if (compare == null) {
            notifyDataSetChanged();
            return;
        }
        CompareWinesActivity activity = (CompareWinesActivity) context;
        // The compare and its scan are reloaded before the type is worked out, since the scan may
        // have been matched since the last bind. A failing scan reload is ignored.
        compare.refresh();
        if (compare.getLabelScan() != null) {
            try {
                compare.getLabelScan().refresh();
            } catch (Exception ignore) {}
        }
        switch (getItemViewType(position)) {
            case 0:
                // Stores the compare on the activity, then opens the share dialog with request
                // code 7 and source SCAN_CM; the clicked image is handed over with it.
                activity.currentCompare = compare;
                ShareDialog dialog1 = new ShareDialog(activity);
                dialog1.setVintage(compare.getUserVintage());
                dialog1.setVintageId(compare.getLabelScan().getVintage_id().longValue());
                dialog1.setLabelScan(compare.getLabelScan());
                dialog1.imagePair = clicked;
                dialog1.requestCode = 7;
                dialog1.source = FeedSource.SCAN_CM;
                dialog1.show();
                break;
            case 1:
                // && binds tighter than ||, so a scan acts when its match status is set and is not
                // Created, or when any upload status is set. A scan whose match status is Created
                // and whose upload status is null does nothing.
                if (compare.getLabelScan() != null && (compare.getLabelScan().getMatch_status() != null && compare.getLabelScan().getMatch_status() != MatchStatus.Created || compare.getLabelScan().getUpload_status() != null)) {
                    activity.currentCompare = compare;
                    UserVintage userVintage = compare.getUserVintage();
                    // A missing user vintage is looked up by the scan's user vintage id. When
                    // found, it is stored on the compare and saved, so later clicks skip this
                    // query.
                    if (userVintage == null && compare.getLabelScan().getUser_vintage_id() != null) {
                        QueryBuilder<UserVintage> qb = DatabaseHelper.getUserVintageDao().queryBuilder();
                        qb.where(UserVintageDao.Properties.Id.eq(compare.getLabelScan().getUser_vintage_id()), new WhereCondition[0]);
                        userVintage = (UserVintage) qb.unique();
                        if (userVintage != null) {
                            compare.setUserVintage(userVintage);
                            compare.update();
                        }
                    }

                    ProfileNavigator.open(activity, compare.getLabelScan(), userVintage, clicked, Integer.valueOf(7));
                }
                break;
        }
    }

	/**
	 * Links the compare to a new user vintage built from its scan and saves the link. It then
	 * posts a VintageUpdateEvent on the app's event bus so subscribers learn of the new vintage.
	 */
	public final void saveScanAsVintage(QuickCompare save) {
        UserVintage vintage = AccountHelper.createUserVintage(save.getLabelScan());
        save.setUser_vintage_id(vintage.getLocal_id());
        save.update();
		
		VintageUpdateEvent vue = new VintageUpdateEvent(vintage, true, false);
		MainApplication.eventBus.post(vue);
	}

    /**
     * A linear search that returns the first compare with this label id, skipping null entries and
     * null ids. It returns NO_POSITION (-1) when nothing matches.
     */
    public int findPositionByLabelId(long label_id) {
        String positionText = "getPosition: " + label_id;
        int i = 0;
        for (QuickCompare compare : compares) {
            if (compare != null && compare.getLabel_id() != null && compare.getLabel_id().longValue() == label_id ) {
                return i;
            }
            i++;
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * The same tag that loadWineImage uses for its warning.
     */
    public static String getLogTag() {
        return "g0";
    }
}
