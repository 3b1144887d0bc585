/*
 * Builds one detail card that shows up to five food pairings for a wine and a serving tip chosen
 * by wine type. All content is filled when the view holder is created. getFoods supplies the
 * pairing list from the vintage's local wine. getServingTips takes the wine type from the user's
 * own data first and from the vintage second, then maps it to a string resource through the
 * activity.
 */
package ui.wine.detail;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.soltator.databasemanager.othermodels.WineType;
import com.android.soltator.databasemanager.vivinomodels.Food;
import com.android.soltator.databasemanager.vivinomodels.UserVintage;
import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.android.vivino.views.ViewUtils;

import java.util.List;

import soltator.web.app.R;

public class FoodPairingAdapter
        extends BinderBase {

    /**
     * Used only to resolve serving-tip strings in getServingTips.
     */
    public final FragmentActivity activity;
    /**
     * Source of the food list and of the fallback wine type, read when a holder is created.
     */
    public final Vintage vintage;
    /**
     * May be null; when present, its correction or its own vintage's wine type takes precedence
     * over the vintage's.
     */
    public final UserVintage userVintage;


    public FoodPairingAdapter(h.x.a.a context,
                              FragmentActivity activity,
                              Vintage vintage,
                              UserVintage userVintage) {
        super(context);

        this.activity = activity;
        this.vintage = vintage;
        this.userVintage = userVintage;
    }


    @Override
    public void a(RecyclerView.ViewHolder holder, int position) {
        FoodPairingViewHolder foodPairingViewHolder = (FoodPairingViewHolder) holder;
    }


    /**
     * Returns null, not an empty list, when the vintage has no local wine, so callers must check
     * for null as well as for empty.
     */
    public final List<Food> getFoods() {
        return vintage.getLocal_wine() != null ? vintage.getLocal_wine().getFoodList() : null;
    }


    @Override
    public RecyclerView.ViewHolder a(ViewGroup parent) {
        // Inflated without attaching to the parent, because RecyclerView attaches item views
        // itself.
        FoodPairingViewHolder holder = new FoodPairingViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.food_pairing_layout, parent, false));

        // Food pairing
        List<Food> foods = getFoods();
        // The pairing section is only ever made visible here; with a null or empty list its
        // visibility stays as the layout declares it.
        if (foods != null && !foods.isEmpty()) {
            holder.pairingView.setVisibility(View.VISIBLE);

            // i counts down the remaining slots. With seven foods, rows are added for the first
            // five and the loop breaks when i reaches zero. With three foods, the loop ends on its
            // own with i at two.
            final int pairingCount = 5;
            int i = pairingCount;
            for (Food food : foods) {
                // Each row is inflated against the container to get its layout params, then added
                // explicitly below.
                ViewGroup foodPairingRow = (ViewGroup) LayoutInflater
                        .from(holder.pairingsContainer.getContext())
                        .inflate(R.layout.food_pairing_row_item, holder.pairingsContainer, false);
                ImageView image = (ImageView) foodPairingRow.findViewById(R.id.food_image);
                TextView name = (TextView) foodPairingRow.findViewById(R.id.food_name);

                // The drawable is looked up by food id and the label comes from the food name.
                image.setImageResource(ViewUtils.getFoodDrawableLarge(food.getId()));
                name.setText(food.getName());

                holder.pairingsContainer.addView(foodPairingRow);

                --i;
                if (i == 0) {                               // show at most five pairings
                    break;
                }
            }
        }

        // Serving tips
        holder.servingTipsView.setVisibility(View.GONE);
        // Tips start hidden and are shown only when a non-empty string comes back, so a null or
        // empty result leaves them hidden.
        String servingTips = getServingTips(vintage, userVintage);
        if (!TextUtils.isEmpty(servingTips)) {
            holder.servingTipsView.setVisibility(View.VISIBLE);
            holder.servingTipsView.setText(servingTips);
        }

        return holder;
    }


    /**
     * The wine type is chosen by precedence: the user's correction first, then the wine type of
     * the user's own vintage, then that of the vintage passed in. For example, if the user
     * corrected the type and their vintage also carries one, the correction wins.
     */
    public final String getServingTips(Vintage vintage, UserVintage userVintage) {

        WineType wineType = null;
        if (userVintage != null) {
            if (userVintage.getLocal_corrections() != null
                    && userVintage.getLocal_corrections().getWine_type_id() != null) {

                wineType = userVintage.getLocal_corrections().getWine_type_id();

            } else if (userVintage.getLocal_vintage() != null
                    && userVintage.getLocal_vintage().getLocal_wine() != null
                    && userVintage.getLocal_vintage().getLocal_wine().getType_id() != null) {

                wineType = userVintage.getLocal_vintage().getLocal_wine().getType_id();
            }
        }

        // vintage is dereferenced here, so it must be non-null whenever the user vintage yields no
        // type.
        if (wineType == null) {
            wineType = vintage.getLocal_wine() != null ? vintage.getLocal_wine().getType_id() : null;
        }

        // Ordinal 3, for instance, returns the rosé tips; a null type or any ordinal above 5 falls
        // through and yields null.
        if (wineType != null) {
            // by declaration order of WineType
            switch (wineType.ordinal()) {
                case 0:
                    return activity.getString(R.string.red_wine_serving_tips);
                case 1:
                    return activity.getString(R.string.white_wine_serving_tips);
                case 2:
                    return activity.getString(R.string.champagne_serving_tips);
                case 3:
                    return activity.getString(R.string.rose_wine_serving_tips);
                case 4:
                    return activity.getString(R.string.dessert_wine_serving_tips);
                case 5:
                    return activity.getString(R.string.fortified_wine_serving_tips);
            }
        }

        return null;
    }


    /**
     * Looks up the pairing section, the row container and the tips text once per holder, so the
     * creation code can fill them directly.
     */
    public static class FoodPairingViewHolder
            extends RecyclerView.ViewHolder {

        public final View pairingView;
        public final LinearLayout pairingsContainer;
        public final TextView servingTipsView;


        public FoodPairingViewHolder(View itemView) {
            super(itemView);

            pairingView = itemView.findViewById(R.id.food_pairing);
            pairingsContainer = (LinearLayout) itemView.findViewById(R.id.food_pairings_container);
            servingTipsView = (TextView) itemView.findViewById(R.id.serving_tips);
        }
    }
}
