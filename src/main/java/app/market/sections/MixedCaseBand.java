/*
 * Market band promoting one mixed case of wines. load2 fetches the market editorial (texts,
 * images, style id, price limits), then asks the API on a new thread for the user's mixed cases in
 * that style. It keeps the first case with at least three contents that all have a large bottle
 * image, persists its vintages and reports success. Every other path reports failure, including
 * any device below Lollipop. onCreateViewHolder renders the editorial and the chosen case, and
 * MixedCaseClickListener opens MixedCaseActivity with them.
 */
package app.market.sections;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vivino.restmanager.jsonModels.MixedCase;
import com.android.vivino.restmanager.jsonModels.MixedCases;
import com.android.vivino.restmanager.jsonModels.MixedContent;
import com.soltator.android.CoreApplication;
import com.soltator.android.R;
import com.soltator.android.marketsection.activities.MixedCaseActivity;
import com.soltator.android.models.Band;
import com.soltator.android.models.MarketEditorial;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import retrofit2.Response;

import app.analytics.MarketEvent;
import app.core.ClickListener;
import app.api.ApiProvider;
import app.location.VintageHelper;
import app.shoppingcart.BandCallback;
import app.network.NetworkUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MixedCaseBand extends AbstractBand {

    /**
     * Case chosen by load2 and read by onCreateViewHolder and the click listener. It is assigned
     * only after editorial has been set in the same load.
     */
    public MixedCase mixedCase;

    @SuppressWarnings("FieldCanBeLocal")
    public static class MixedCaseViewHolder extends RecyclerView.ViewHolder {
        public final Button whatsInTheCaseButton;
        public final TextView headingText;
        public final TextView subHeadingText;
        public final ImageView backgroundImage;
        public final ImageView foregroundImage;
        public final ImageView bottle1Image;
        public final ImageView bottle2Image;
        public final ImageView bottle3Image;
        public final ImageView bottle4Image;
        public final ImageView bottle5Image;
        public final ImageView bottle6Image;
        public final TextView symbolLeftText;
        public final TextView priceText;
        public final TextView symbolRightText;

        public MixedCaseViewHolder(View itemView) {
            super(itemView);

            whatsInTheCaseButton = (Button) itemView.findViewById(R.id.whats_in_the_case);
            headingText = (TextView) itemView.findViewById(R.id.heading);
            subHeadingText = (TextView) itemView.findViewById(R.id.sub_heading);
            backgroundImage = (ImageView) itemView.findViewById(R.id.background);
            foregroundImage = (ImageView) itemView.findViewById(R.id.foreground);
            bottle1Image = (ImageView) itemView.findViewById(R.id.bottle_1);
            bottle2Image = (ImageView) itemView.findViewById(R.id.bottle_2);
            bottle3Image = (ImageView) itemView.findViewById(R.id.bottle_3);
            bottle4Image = (ImageView) itemView.findViewById(R.id.bottle_4);
            bottle5Image = (ImageView) itemView.findViewById(R.id.bottle_5);
            bottle6Image = (ImageView) itemView.findViewById(R.id.bottle_6);
            symbolLeftText = (TextView) itemView.findViewById(R.id.symbol_left);
            priceText = (TextView) itemView.findViewById(R.id.price);
            symbolRightText = (TextView) itemView.findViewById(R.id.symbol_right);
        }
    }

    /**
     * Editorial from the latest load. It is set before the case request, so it can be non-null
     * while mixedCase is still null.
     */
    public MarketEditorial editorial;
    public FragmentActivity activity;
    /**
     * Style id copied from the editorial. A null value makes the load fail without a case request.
     */
    public Long wineStyleId;

    public MixedCaseBand(h.x.a.a bandContext, FragmentActivity activity) {
        super(bandContext);
        this.activity = activity;
    }

    @Override
    public Band.Type getType() {
        return Band.Type.MIXED_CASES;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // All content is bound once at creation, since onBindViewHolder does nothing with the
        // holder.
        MixedCaseViewHolder viewHolder = new MixedCaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.market_merchandizing_mixed_case, parent, false));

        // Without a case the layout stays as inflated, with no listeners. editorial is set before
        // mixedCase in load2, so it is present whenever this branch runs.
        if (mixedCase != null) {
            // Click listener
            ClickListener clickListener = new MixedCaseClickListener(this);

            // Images
            RequestCreator request = Picasso.get().load(editorial.card_background_image);
            // fit with centerInside scales the image to lie within the view without cropping. fit
            // also delays the load until the view has been measured.
            request.fit();
            request.centerInside();
            request.into(viewHolder.backgroundImage, null);

            request = Picasso.get().load(editorial.card_foreground_image);
            request.fit();
            request.centerInside();
            request.into(viewHolder.foregroundImage, null);

            // Price
            MixedCaseActivity.setPriceText(viewHolder.symbolLeftText, viewHolder.priceText, viewHolder.symbolRightText, mixedCase.totalPrice, mixedCase.contents.get(0).item.price.currency);

            // Action button
            viewHolder.whatsInTheCaseButton.setOnClickListener(clickListener);
            // The same listener instance serves both the button and the whole card, so either one
            // opens the case.
            viewHolder.whatsInTheCaseButton.setText(editorial.action_button);

            // Text
            viewHolder.itemView.setOnClickListener(clickListener);
            viewHolder.headingText.setText(editorial.headline);
            viewHolder.subHeadingText.setText(editorial.subheader);

            // Bottles
            bindBottle(0, viewHolder.bottle1Image);
            // The six bottle slots draw on the first three contents, two each. For example,
            // contents [A, B, C] give A, A, B, B, C, C. load keeps only cases with three or more.
            bindBottle(0, viewHolder.bottle2Image);
            bindBottle(1, viewHolder.bottle3Image);
            bindBottle(1, viewHolder.bottle4Image);
            bindBottle(2, viewHolder.bottle5Image);
            bindBottle(2, viewHolder.bottle6Image);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int offset) {
        MixedCaseViewHolder viewHolder = (MixedCaseViewHolder) holder;
    }

    @Override
    public synchronized void load2(BandCallback callback) throws IOException {
        // The flag and callback are reset before any async work, so this load's result reaches
        // this callback.
        canceled = false;

        this.callback = callback;

        // Below Lollipop the band fails without making any request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Get the market editorial
            NetworkUtils.loadMarketEditorial(editorial -> {
                // A null editorial fails the band.
                if (editorial != null) {
                    this.editorial = editorial;
                    wineStyleId = editorial.wine_style_id;

                    if (wineStyleId != null) {
                        String styleMessage = "styleId: " + wineStyleId;

                        // Retrofit's execute blocks, so the request runs on its own thread.
                        // showSuccess and showError are therefore called from that thread.
                        new Thread(() -> {
                            Response<MixedCases> response = null;

                            try {
                                // An IOException leaves response null, which falls through to the
                                // shared showError below.
                                response = ApiProvider.getInstance().getApi().getUserMixedCases(CoreApplication.getCurrentUserId(), wineStyleId, editorial.max_case_price, editorial.min_bottle_price).execute();
                            } catch (IOException ignored) {
                            }

                            if (response != null && response.isSuccessful()) {
                                MixedCases mixedCases = response.body();
                                // Sized for the case where every case is kept.
                                List<MixedCase> filteredCase = new ArrayList<>(mixedCases.cases.size());

                                for (MixedCase mixedCase : mixedCases.cases) {
                                    // Starts false for a case with fewer than three contents,
                                    // because the card draws from contents 0 to 2. For example, a
                                    // case of two contents is dropped even if both have images.
                                    // The loop below can only turn the value false.
                                    boolean allImagesAvailable = mixedCase.contents.size() >= 3;

                                    // Keeps a case only if it has at least three contents and every
                                    // content item has a large bottle image.
                                    for (MixedContent mixedContent : mixedCase.contents) {
                                        // Any null bottle_large rejects the case. The chain
                                        // expects item, vintage, image and variations to be
                                        // non-null.
                                        if (mixedContent.item.vintage.image.variations.bottle_large == null) {
                                            allImagesAvailable = false;
                                            break;
                                        }
                                    }

                                    if (allImagesAvailable) {
                                        filteredCase.add(mixedCase);
                                    }
                                }

                                if (!filteredCase.isEmpty()) {
                                    // Take the first of the cases with all bottle images
                                    mixedCase = filteredCase.remove(0);

                                    CoreApplication.instance.onTaskEvent(MarketEvent.AnalyticsEvent.MARKET_SHOW_BAND, new Serializable[]{"Band type", "Merchandizing mixed case", "ID", editorial.id});

                                    // Persist the vintages of the chosen case
                                    for (MixedContent mixedContent : mixedCase.contents) {
                                        // Every content's vintage is persisted before success is
                                        // reported.
                                        VintageHelper.persistVintage(mixedContent.item.vintage);
                                    }

                                    showSuccess();

                                    // The return skips the shared showError. Every path that ends
                                    // without a chosen case reaches that call.
                                    return;
                                }
                            }

                            showError();
                        }).start();
                    } else {
                        // An editorial without a style id fails the band, and no case request is
                        // made.
                        showError();
                    }
                } else {
                    showError();
                }
            });
        } else {
            showError();
        }
    }

    /**
     * Loads the large bottle image of the content at index number into imageView, fitted and
     * centered like the editorial images. number must be below contents.size(). onCreateViewHolder
     * passes 0 to 2, which the three-content rule in load2 covers.
     */
    public final void bindBottle(int number, ImageView imageView) {
        RequestCreator request = Picasso.get().load(mixedCase.contents.get(number).item.vintage.image.variations.bottle_large);
        request.fit();
        request.centerInside();
        request.into(imageView, null);
    }
}
