/*
 * Shows one filter tab's options as a RecyclerView list and edits a shared search object when the
 * user taps them. The host context must implement FilterListener, which supplies the search,
 * option lists, ratings and search results. onCreateView reads the WineFilter from the arguments,
 * keeps the listener's search and hands getFilterOptions' list to showItems. FilterAdapter picks a
 * holder per row from the item's viewType, which is a layout id. Chip taps flip the item's value
 * in the search's lists through toggleFilter and post a FilterChangedEvent, search rows attach a
 * SearchTextWatcher, and show-all rows expand a group in place or swap in a full adapter.
 */
package app.filter.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vivino.MainApplication;
import com.android.vivino.activities.FilterSelectActivity;
import com.android.soltator.databasemanager.othermodels.WineType;
import com.android.soltator.databasemanager.vivinomodels.Country;
import com.android.soltator.databasemanager.vivinomodels.Food;
import com.android.soltator.databasemanager.vivinomodels.Grape;
import com.android.soltator.databasemanager.vivinomodels.WineExplorerSearch;
import com.android.soltator.databasemanager.vivinomodels.WineStyle;

import androidx.appcompat.app.AlertDialog;

import app.filter.model.WineFilter;
import app.images.ImageConfig;
import app.location.SearchIntentBuilder;
import com.squareup.picasso.Transformation;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import soltator.web.app.R;

public class FilterFragment extends Fragment {
    /**
     * Stores the filter under "filter_type"; onCreateView, setUserVisibleHint and onBindViewHolder
     * all read it back by that key, so the key must stay the same everywhere.
     */
    public static FilterFragment newInstance(WineFilter filter) {
        final Bundle args = new Bundle();
        args.putSerializable("filter_type", filter);
        final FilterFragment filterFragment = new FilterFragment();
        filterFragment.setArguments(args);
        return filterFragment;
    }

    /**
     * Set in onCreateView and null before it, which showItems checks for.
     */
    public RecyclerView recyclerView;
    /**
     * Set in onAttach only when the context implements FilterListener; onCreateView and the
     * adapter call it without a null check, so the host must implement it.
     */
    public FilterFragment.FilterListener listener;

    /**
     * Callbacks the host supplies; getSearch returns the object whose lists toggleFilter edits in
     * place.
     */
    public interface FilterListener {
        WineExplorerSearch getSearch();
        String[] getSelectedCountries();
        boolean isLoaded();
        List<FilterSelectActivity.FilterItem> getFilterOptions(WineFilter filter);
        List<FilterSelectActivity.FilterItem> getItemsFor(WineFilter filter);
        void onFilterChanged();
        void onFiltersReset();
        Float getRating(WineFilter filter, FilterSelectActivity.FilterItem item);
        List<FilterSelectActivity.FilterItem> searchItems(WineFilter filter, String search);
    }

    /**
     * Taken from listener.getSearch() in onCreateView; isSelected and toggleFilter read and change
     * its lists directly, so anything else holding the same object sees the same selection.
     */
    public WineExplorerSearch search;

    /**
     * Adapter over FilterItem rows; each item's viewType is a layout resource id, which
     * onCreateViewHolder switches on.
     */
    public class FilterAdapter extends RecyclerView.Adapter {
        public List<FilterSelectActivity.FilterItem> items;
        // Outer fragment, reachable from the listener classes of this package
        final FilterFragment fragment = FilterFragment.this;

        public FilterAdapter(List<FilterSelectActivity.FilterItem> items) {
            // Stable ids come from FilterItem.id through getItemId, so ids must be unique within
            // the list.
            setHasStableIds(true);
            this.items = items;
        }

        /**
         * The watcher is kept on the holder so a rebind can remove the old one before adding a new
         * one.
         */
        public class SearchViewHolder extends BaseViewHolder {
            public final View clearButton;
            public final EditText editText;
            public TextWatcher textWatcher;

            public SearchViewHolder(View view) {
                super(view);
                editText = view.findViewById(R.id.edit_text);
                clearButton = view.findViewById(R.id.clear);
            }
        }

        /**
         * image or title is null when the inflated layout lacks that view; onBindViewHolder checks
         * image for null before using it.
         */
        public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
            public final TextView title;
            public final ImageView image;

            public BaseViewHolder(View view) {
                super(view);
                this.image = view.findViewById(R.id.image_view_left);
                this.title = view.findViewById(R.id.title);
            }
        }

        public class ShowAllViewHolder extends BaseViewHolder {
            public ShowAllViewHolder(View view) {
                super(view);
            }
        }

        public class NoResultsViewHolder extends BaseViewHolder {
            public final TextView heading;
            public final TextView subHeading;

            public NoResultsViewHolder(View view) {
                super(view);
                heading = view.findViewById(R.id.heading);
                subHeading = view.findViewById(R.id.sub_heading);
            }
        }

        public class HeaderViewHolder extends BaseViewHolder {
            public HeaderViewHolder(View view) {
                super(view);
            }
        }

        public class ChipViewHolder extends BaseViewHolder {
            public final View container;
            public final ImageView profilePic;
            public final View ratingContainer;
            public final TextView rating;
            public final ColorStateList ratingTextColors;

            public ChipViewHolder(View view) {
                super(view);
                container = view.findViewById(R.id.container);
                ratingContainer = view.findViewById(R.id.rating_container);
                profilePic = view.findViewById(R.id.profile_pic);
                rating = view.findViewById(R.id.rating);
                // Saves the layout's own rating colors so an unselected bind can restore them
                // after a selected bind has set white.
                ratingTextColors = rating.getTextColors();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            BaseViewHolder viewHolder = null;

            switch (viewType) {
                case R.layout.filter_search_item:
                    viewHolder = new SearchViewHolder(inflater.inflate(R.layout.filter_search_item, parent, false));
                    break;

                case R.layout.filter_show_all_item:
                    viewHolder = new ShowAllViewHolder(inflater.inflate(R.layout.filter_show_all_item, parent, false));
                    break;

                case R.layout.filter_header_item:
                    viewHolder = new HeaderViewHolder(inflater.inflate(R.layout.filter_header_item, parent, false));
                    break;

                case R.layout.filter_chip_item:
                    viewHolder = new ChipViewHolder(inflater.inflate(R.layout.filter_chip_item, parent, false));
                    break;

                case R.layout.filter_no_wines_made_the_cut_item:
                    viewHolder = new NoResultsViewHolder(inflater.inflate(R.layout.filter_no_wines_made_the_cut_item, parent, false));
                    break;

                // A viewType outside the five known layouts leaves the holder null.
                default:
                    break;
            }
            return viewHolder;
        }

        @Override
        public long getItemId(int position) {
            return items.get(position).id;
        }

        @Override
        public int getItemViewType(int position) {
            // The item's layout id doubles as its view type.
            return items.get(position).viewType;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            BaseViewHolder baseViewHolder = (BaseViewHolder) holder;
            FilterSelectActivity.FilterItem item = items.get(position);

            // Holders are recycled and only chip and show-all rows set a new listener, so any
            // listener from a previous bind is cleared first.
            baseViewHolder.itemView.setOnClickListener(null);
            if (baseViewHolder.image != null) {
                // Hidden by default and shown only for a drawable or for an icon pair; a selected
                // item shows selectedIconRes, an unselected one iconRes.
                baseViewHolder.image.setVisibility(View.GONE);
                if (item.drawable != null) {
                    baseViewHolder.image.setImageDrawable(item.drawable);
                    baseViewHolder.image.setVisibility(View.VISIBLE);
                } else if (item.iconRes != null && item.selectedIconRes != null) {
                    baseViewHolder.image.setImageResource(isSelected(item) ? item.selectedIconRes : item.iconRes);
                    baseViewHolder.image.setVisibility(View.VISIBLE);
                }
            }

            // The tab this fragment shows; a chip click uses it to decide whether to warn about
            // the taste filter.
            final WineFilter filter = (WineFilter) getArguments().get("filter_type");

            if (baseViewHolder instanceof SearchViewHolder) {
                final SearchViewHolder searchViewHolder = (SearchViewHolder) baseViewHolder;
                searchViewHolder.editText.setHint(item.text);
                // Without this removal a recycled EditText would keep the old watcher, and each
                // keystroke would rewrite the list more than once.
                if (searchViewHolder.textWatcher != null) {
                    searchViewHolder.editText.removeTextChangedListener(searchViewHolder.textWatcher);
                }
                searchViewHolder.textWatcher = new SearchTextWatcher(this, searchViewHolder, item);
                searchViewHolder.editText.addTextChangedListener(searchViewHolder.textWatcher);

                // Matches the clear button to the text at bind time; the watcher keeps it in step
                // after that.
                if (TextUtils.isEmpty(searchViewHolder.editText.getText())) {
                    searchViewHolder.clearButton.setVisibility(View.GONE);
                } else {
                    searchViewHolder.clearButton.setVisibility(View.VISIBLE);
                }
                searchViewHolder.clearButton.setOnClickListener(v -> {
                    // Setting empty text fires the watcher, which hides the button and reruns the
                    // search with an empty string.
                    searchViewHolder.editText.setText("");
                });

            } else if (baseViewHolder instanceof HeaderViewHolder) {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) baseViewHolder;
                headerViewHolder.title.setText(item.text);

            } else if (baseViewHolder instanceof ChipViewHolder) {
                final ChipViewHolder chipViewHolder = (ChipViewHolder) baseViewHolder;

                // The colored title is used only once the host reports it is loaded; before that
                // the plain text is shown.
                if (listener.isLoaded()) {
                    final SpannableStringBuilder stringBuilder = com.android.vivino.views.TextUtils.addFilterColor(item.text, listener.getSelectedCountries(), isSelected(item));
                    chipViewHolder.title.setText(stringBuilder);
                } else {
                    chipViewHolder.title.setText(item.text);
                }

                // A non-null rating shows the badge with one decimal in the default locale, so
                // 3.66 shows as 3.7, and loads the profile image from the "pref_key_logo"
                // preference with ic_you_16dp as placeholder.
                final Float rating = listener.getRating(item.filterType, item);
                if (rating != null) {
                    chipViewHolder.ratingContainer.setVisibility(View.VISIBLE);
                    chipViewHolder.rating.setText(String.format("%.1f", rating));
                    final String logoUrl = MainApplication.getPreferences().getString("pref_key_logo", null);
                    final RequestCreator request = Picasso.get().load(logoUrl);
                    request.fit();
                    request.centerCrop();
                    request.placeholder(ImageConfig.getDrawable(R.drawable.ic_you_16dp));
                    final Transformation transformation = ImageConfig.transformation;
                    request.transform(transformation);
                    request.into(chipViewHolder.profilePic, null);
                } else {
                    chipViewHolder.ratingContainer.setVisibility(View.GONE);
                }

                // Both branches set all four colors so a recycled holder never keeps the other
                // state's look.
                if (isSelected(item)) {
                    chipViewHolder.container.setBackgroundResource(R.drawable.filter_chip_selected_background);
                    chipViewHolder.title.setTextColor(androidx.core.content.ContextCompat.getColor(chipViewHolder.itemView.getContext(), R.color.white));
                    chipViewHolder.ratingContainer.setBackgroundResource(R.drawable.chip_user_rating_average_background_selected);
                    chipViewHolder.rating.setTextColor(androidx.core.content.ContextCompat.getColor(chipViewHolder.itemView.getContext(), R.color.white_text));
                } else {
                    chipViewHolder.container.setBackgroundResource(R.drawable.filter_chip_background);
                    chipViewHolder.title.setTextColor(androidx.core.content.ContextCompat.getColor(chipViewHolder.itemView.getContext(), R.color.grey_text));
                    chipViewHolder.ratingContainer.setBackgroundResource(R.drawable.chip_user_rating_average_background);
                    chipViewHolder.rating.setTextColor(chipViewHolder.ratingTextColors);
                }
                // On the TYPE tab, if the search has a taste filter, a dialog asks first, and
                // Continue runs ConfirmClickListener, which clears that filter before toggling.
                // Otherwise the item is toggled at once, the row redrawn and the change posted.
                baseViewHolder.itemView.setOnClickListener(v -> {
                    if (WineFilter.TYPE.equals(filter) && SearchIntentBuilder.hasTasteFilter(listener.getSearch())) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle(R.string.taste_filter_warning_title);
                        builder.setMessage(R.string.taste_filter_warning_message);
                        builder.setNegativeButton(android.R.string.cancel, DismissDialogListener.instance);
                        // Passes the bound position; the listener redraws that row after toggling.
                        builder.setPositiveButton(R.string.continue_button, new ConfirmClickListener(this, item, position));
                        builder.setCancelable(true);
                        builder.show();
                    } else {
                        toggleFilter(item);
                        notifyItemChanged(position);
                        // Posts the fragment's search, the same object toggleFilter has just
                        // changed.
                        EventBus.getDefault().post(new SearchIntentBuilder.FilterChangedEvent(item.filterType, search));
                    }
                });

            } else if (baseViewHolder instanceof ShowAllViewHolder) {

                // A List value is a hidden group: the show-all row is replaced by the group's
                // items in place, so a row at 5 with 3 grouped items puts them at 5 to 7 and moves
                // later rows down by 2. Any other value swaps in a new adapter with the host's
                // full list for that filter.
                baseViewHolder.itemView.setOnClickListener(v -> {
                    if (item.value instanceof List) {
                        List<FilterSelectActivity.FilterItem> groupedItems = (List<FilterSelectActivity.FilterItem>) item.value;
                        items.remove(position);
                        items.addAll(position, groupedItems);
                        // Every row after the insert has moved, so the whole list is refreshed.
                        notifyDataSetChanged();
                    } else {
                        recyclerView.setAdapter(new FilterAdapter(listener.getItemsFor(item.filterType)));
                    }
                    // The host is told after either path.
                    listener.onFilterChanged();
                });

            } else if (baseViewHolder instanceof NoResultsViewHolder) {
                final NoResultsViewHolder noResultsViewHolder = (NoResultsViewHolder) baseViewHolder;
                // Bolds item.text on the assumption that the formatted message ends with that text
                // plus one more character, such as a period. Start is length minus text length
                // minus 1, end is length minus 1. Any exception from setSpan is caught and the
                // text shows without bold.
                final SpannableStringBuilder htmlText = new SpannableStringBuilder(noResultsViewHolder.itemView.getContext().getString(R.string.we_salute_your_narrow_taste_but_cant_find_anything_matching_x, item.text));
                try {
                    htmlText.setSpan(new StyleSpan(Typeface.BOLD), htmlText.length() - item.text.length() - 1, htmlText.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Exception e) {
                }
                // The heading inserts the filter's title from getTitleRes, lowercased.
                noResultsViewHolder.heading.setText(getString(R.string.no_x_made_the_cut, getString(SearchIntentBuilder.getTitleRes(filter)).toLowerCase()));
                noResultsViewHolder.subHeading.setText(htmlText);
            }
        }

        /**
         * Adds the item's value to the matching list in search if it is missing and removes it if
         * present. TYPE and VINTAGE use the value itself, STYLE, GRAPE and PAIRING the model's id,
         * and COUNTRY its code. TASTE and any other filter not listed are left alone.
         */
        public final void toggleFilter(FilterSelectActivity.FilterItem item) {
            // A switch on a null enum would throw, so items without a filterType return early.
            if (item.filterType == null) {
                return;
            }
            switch (item.filterType) {
                case TYPE:
                    final WineType wineType = (WineType) item.value;
                    if (search.getWine_types().contains(wineType)) {
                        search.getWine_types().remove(wineType);
                    } else {
                        search.getWine_types().add(wineType);
                    }
                    break;

                case STYLE:
                    final Long wineStyleId = ((WineStyle) item.value).getId();
                    if (search.getWine_style_ids().contains(wineStyleId)) {
                        search.getWine_style_ids().remove(wineStyleId);
                    } else {
                        search.getWine_style_ids().add(wineStyleId);
                    }
                    break;

                case COUNTRY:
                    final String countryCode = ((Country) item.value).getCode();

                    if (search.getCountry_codes().contains(countryCode)) {
                        search.getCountry_codes().remove(countryCode);
                    } else {
                        search.getCountry_codes().add(countryCode);
                    }
                    break;

                case GRAPE:
                    final Long grapeId = ((Grape) item.value).getId();
                    if (search.getGrape_ids().contains(grapeId)) {
                        search.getGrape_ids().remove(grapeId);
                    } else {
                        search.getGrape_ids().add(grapeId);
                    }
                    break;

                case PAIRING:
                    final Long pairingId = ((Food) item.value).getId();
                    if (search.getFood_pairing_ids().contains(pairingId)) {
                        search.getFood_pairing_ids().remove(pairingId);
                    } else {
                        search.getFood_pairing_ids().add(pairingId);
                    }
                    break;

                case VINTAGE:
                    // year stays boxed as Integer, so on a List the remove(Object) overload is
                    // picked rather than remove(int index).
                    final Integer year = (Integer) item.value;
                    if (search.getWine_years().contains(year)) {
                        search.getWine_years().remove(year);
                    } else {
                        search.getWine_years().add(year);
                    }
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Uses the same key per filter as toggleFilter, so a toggled item reads back as selected.
         * TYPE and VINTAGE compare the raw value and the others its id or code; a null or
         * unhandled filter type gives false.
         */
        public final boolean isSelected(FilterSelectActivity.FilterItem item) {
            if (item.filterType == null) {
                return false;
            }
            switch (item.filterType) {
                case TYPE:
                    return search.getWine_types().contains(item.value);

                case STYLE:
                    return search.getWine_style_ids().contains(((WineStyle) item.value).getId());

                case COUNTRY:
                    final Country country = (Country) item.value;
                    return search.getCountry_codes().contains(country.getCode());

                case GRAPE:
                    return search.getGrape_ids().contains(((Grape) item.value).getId());

                case PAIRING:
                    return search.getFood_pairing_ids().contains(((Food) item.value).getId());

                case VINTAGE:
                    return search.getWine_years().contains(item.value);

                default:
                    return false;
            }
        }
    }

    /**
     * Rebinds every row of whatever adapter is set, for example after the host changes the search;
     * does nothing before an adapter exists.
     */
    public void refresh() {
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FilterListener) {
            listener = (FilterListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.filter_layout, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        // Every scroll state change, including a stop, notifies the host through onFilterChanged.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                listener.onFilterChanged();
            }
        });

        // Set before showItems so bound rows see the search through isSelected.
        search = listener.getSearch();

        showItems(listener.getFilterOptions((WineFilter) getArguments().get("filter_type")));
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        final View view = getView();
        if (!isVisibleToUser && view != null) {
            showItems(listener.getFilterOptions((WineFilter) getArguments().get("filter_type")));
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Reuses an existing FilterAdapter by swapping its list and refreshing all rows, otherwise
     * sets a new one; does nothing before onCreateView sets recyclerView. The list is kept by
     * reference, so later in-place edits by the adapter or SearchTextWatcher also change the
     * caller's list.
     */
    public final void showItems(List<FilterSelectActivity.FilterItem> items) {
        if (recyclerView != null) {
            if (recyclerView.getAdapter() instanceof FilterAdapter) {
                final FilterAdapter filterAdapter = (FilterAdapter) recyclerView.getAdapter();
                filterAdapter.items = items;
                filterAdapter.notifyDataSetChanged();
            } else {
                recyclerView.setAdapter(new FilterAdapter(items));
            }
        }
    }
}
