/*
 * Market band offering a mixed case of wines in a style the user rates highly. load2 works on the
 * calling thread with a blocking Retrofit call. It picks a random qualifying style from the local
 * database and fetches mixed cases for it, keeping the first case whose bottles all have large
 * images. It then persists that case's vintages and looks up the style name and the user's average
 * rating before reporting success or error. onCreateViewHolder reads the state load2 left in
 * mixedCase, styleName and avgRating to fill in the price, rating, style name and six bottle
 * images.
 */
package app.market.sections;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.soltator.databasemanager.vivinomodels.User;
import com.android.vivino.restmanager.jsonModels.MixedCase;
import com.android.vivino.restmanager.jsonModels.MixedCases;
import com.android.vivino.restmanager.jsonModels.MixedContent;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.soltator.android.CoreApplication;
import com.soltator.android.R;
import com.soltator.android.marketsection.activities.MixedCaseActivity;
import com.soltator.android.models.Band;

import app.analytics.MarketEvent;
import app.api.ApiProvider;
import app.config.RemoteConfigManager;
import app.config.RemoteFlag;
import app.db.DatabaseHelper;
import app.fonts.TypefaceCache;
import app.images.ImageConfig;
import app.location.VintageHelper;
import app.shoppingcart.BandCallback;
import retrofit2.Response;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MixedCasesSection extends AbstractBand {

    /**
     * The case picked by the last successful load. While it is null, onCreateViewHolder returns a
     * holder with nothing filled in.
     */
    public MixedCase mixedCase;

    /**
     * The style chosen by findRandomStyleId for the current load; it is null when no style
     * qualifies.
     */
    public Long randomStyleId;
    public String styleName = "";
    /**
     * The user's average rating for the chosen style. When it is null, no rating text is written.
     */
    public Float avgRating = null;
    public FragmentActivity activity12;
    /** Held here because Picasso keeps its targets only weakly. */
    public BitmapTarget ratingTarget;

    public static class MixedCaseViewHolder extends RecyclerView.ViewHolder {

        
        public final Button whatsInCaseButton;
        public final TextView styleName;
        public final ImageView bottle1;
        public final ImageView bottle2;
        public final ImageView bottle3;
        public final ImageView bottle4;
        public final ImageView bottle5;
        public final ImageView bottle6;
        public final TextView avgRating;
        public final TextView symbolLeft;
        public final TextView price;
        public final TextView symbolRight;

        /**
         * Looks up every view once per holder, so onCreateViewHolder can fill the fields directly.
         */
        public MixedCaseViewHolder(View itemView) {
            super(itemView);

            whatsInCaseButton = (Button) itemView.findViewById(R.id.whats_in_the_case);
            styleName = (TextView) itemView.findViewById(R.id.style_name);
            ImageView background = (ImageView) itemView.findViewById(R.id.background);
            bottle1 = (ImageView) itemView.findViewById(R.id.bottle_1);
            bottle2 = (ImageView) itemView.findViewById(R.id.bottle_2);
            bottle3 = (ImageView) itemView.findViewById(R.id.bottle_3);
            bottle4 = (ImageView) itemView.findViewById(R.id.bottle_4);
            bottle5 = (ImageView) itemView.findViewById(R.id.bottle_5);
            bottle6 = (ImageView) itemView.findViewById(R.id.bottle_6);
            avgRating = (TextView) itemView.findViewById(R.id.avg_rating);
            symbolLeft = (TextView) itemView.findViewById(R.id.symbol_left);
            price = (TextView) itemView.findViewById(R.id.price);
            symbolRight = (TextView) itemView.findViewById(R.id.symbol_right);

        }
    }

    public MixedCasesSection(h.x.a.a bandContext, FragmentActivity activity) {
        super(bandContext);
        activity12 = activity;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder2, int position) {
        // All content is written in onCreateViewHolder from the loaded state; binding sets nothing
        // on the holder.
        MixedCaseViewHolder holder = (MixedCaseViewHolder) holder2;
    }


    @Override
    public Band.Type getType() {
        return Band.Type.MIXED_CASES;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final MixedCaseViewHolder holder = new MixedCaseViewHolder(inflater.inflate(R.layout.market_mixed_cases, parent, false));
        
        if (mixedCase != null) {

            // One listener instance serves both the button and the whole item, so a tap on either
            // one acts the same way.
            MixedCaseClickListener2 listener = new MixedCaseClickListener2 (MixedCasesSection.this);
            if (avgRating != null) { 
                holder.avgRating.setTypeface(TypefaceCache.get(activity12, "fonts/WhitneySSm-Medium-Pro.otf"));
                // "#.0" always prints one decimal and no forced integer digit: 3.86 prints "3.9"
                // and 0.5 prints ".5".
                DecimalFormat df = new DecimalFormat("#.0");
                holder.avgRating.setText(df.format(avgRating));
            }
            // Loaded from the local DAO on the thread that creates the holder; the image request
            // below is made only if this user has a wine image.
            final User userObj = DatabaseHelper.getUserDao().load(CoreApplication.getCurrentUserId());
            if (userObj != null && userObj.getWineImage() != null) { 
                    
                // Deferred through the view's message queue so that getHeight is read after
                // layout, giving a square resize to the rating view's height.
                holder.avgRating.post(new Runnable() {

                    @Override
                    public void run() {

                        RequestCreator req = Picasso.get().load(userObj.getWineImage().getVariation_large());
                        req.centerCrop();
                        req.placeholder(R.drawable.ic_you_16dp);
                        req.resize(holder.avgRating.getHeight(), holder.avgRating.getHeight());
                        req.transform(ImageConfig.transformation);
                        // Each holder creation replaces ratingTarget, so only the latest holder's
                        // target keeps a strong reference.
                        req.into(ratingTarget = new BitmapTarget (MixedCasesSection.this, holder));
                                        
                    }
                });
            }

            // These calls need at least three entries in mixedCase.contents, and the currency is
            // taken from entry 0.
            MixedCaseActivity.setPriceText(holder.symbolLeft, holder.price, holder.symbolRight, mixedCase.totalPrice, mixedCase.contents.get(0).item.price.currency);

            holder.whatsInCaseButton.setOnClickListener(listener);

            holder.itemView.setOnClickListener(listener);

            holder.styleName.setText(styleName);

            // Each of the first three contents fills two neighbouring slots: 0 fills bottles 1–2,
            // 1 fills 3–4 and 2 fills 5–6.
            loadBottleImage(0, holder.bottle1);
                loadBottleImage(0, holder.bottle2);
            loadBottleImage(1, holder.bottle3);
                loadBottleImage(1, holder.bottle4);
            loadBottleImage(2, holder.bottle5);
                loadBottleImage(2, holder.bottle6);
        }

        return holder;
    }

    @Override
    public synchronized void load2(final BandCallback isAvailableCallback) throws IOException {

        canceled = false;
        callback = isAvailableCallback;
            
        // Runs only on API 21 or later when the remote flag mixed_case_shop is 1 or 2; otherwise
        // control drops to the showError at the end.
        if (Build.VERSION.SDK_INT >= 21 && (RemoteConfigManager.getInstance().getLong(RemoteFlag.mixed_case_shop) == 1 || RemoteConfigManager.getInstance().getLong(RemoteFlag.mixed_case_shop) == 2)) { 

            canceled = false;
            callback = isAvailableCallback;

            CoreApplication.analytics.onAnalyticsEvent(MarketEvent.AnalyticsEvent.MARKET_SHOW_BAND, "Band type", "Mixed Cases", "Position of the band", position());

            // Null here means no style passed the rating filter, and the load ends in showError
            // without a network call.
            randomStyleId = findRandomStyleId();

            String log = "randomStyleId: " + randomStyleId;

            if (randomStyleId != null) { 

                CoreApplication.analytics.onAnalyticsEvent(MarketEvent.AnalyticsEvent.MARKET_ACTION_BAND, "Band type", "Mixed case", "Action", "Request sent", "style_id", randomStyleId);

                // execute() blocks until the response arrives, and a network IOException
                // propagates to the caller of load2.
                Response<MixedCases> rAndError = ApiProvider.getInstance().getService().getUserMixedCases(CoreApplication.getCurrentUserId(),  randomStyleId, null, null).execute();
                
                if (rAndError.isSuccessful()) {

                    MixedCases mixedCases = rAndError.body();
                    // One pass over the cases both sums their prices and ratings for analytics and
                    // filters out cases that cannot be shown.
                    float avgTotalPrice = 0;
                    float avgAverageRating = 0;
                    List<MixedCase> validCases = new ArrayList<MixedCase>(mixedCases.cases.size());

                    for (MixedCase mixedCase : mixedCases.cases) { 
                        avgTotalPrice += mixedCase.totalPrice;
                        avgAverageRating += mixedCase.averageRating;

                        // Only cases where every bottle has an image are shown
                        boolean isValid = true;
                        for (MixedContent mixedContent : mixedCase.contents) {
                            // The && short-circuits, so once one bottle lacks a large image, the
                            // rest of that case's contents are not checked.
                            isValid = isValid && mixedContent.item.vintage.image.variations.bottle_large != null;
                                
                        }
                        if (isValid) { 
                            validCases.add(mixedCase);
                        }
                    }
                    
                    // The averages divide the sums by the number of returned cases, counting
                    // invalid cases too. For example, prices of 120 and 180 report 150.
                    CoreApplication.analytics.onAnalyticsEvent(MarketEvent.AnalyticsEvent.MARKET_ACTION_BAND, "Band type", "Mixed case",
                                                                   "Action", "Request received", "style_id", randomStyleId, "num_cases", mixedCases.numberOfCases,
                                                                   "status", mixedCases.status, "avg_total_price", avgTotalPrice / mixedCases.cases.size(), "avg_average_rating", avgAverageRating / mixedCases.cases.size());


                    if (!validCases.isEmpty()) {
                        // The first valid case in response order is chosen; the remaining valid
                        // cases are dropped.
                        mixedCase = validCases.remove(0);

                        String log2 = "Best case total price: " + mixedCase.totalPrice;

                        CoreApplication.analytics.onAnalyticsEvent(MarketEvent.AnalyticsEvent.MARKET_SHOW_BAND, "Band type", "Mixed case", "Action", "Request received", "style_id", randomStyleId, "merchant_id", mixedCase.merchantId, "total_price", mixedCase.totalPrice, "average_rating", mixedCase.averageRating, "qualify_free_shipping", mixedCase.qualifyFreeShipping);

                        // The vintages are stored locally before success is reported, so later
                        // screens can read them from the database.
                        for (MixedContent bottles : mixedCase.contents) {
                            VintageHelper.persistVintage(bottles.item.vintage);
                        }
                        // The style name comes from the local style DAO by the same id that the
                        // style query returned.
                        styleName = DatabaseHelper.getWineStyleDao().load(randomStyleId).getName();
                        avgRating = queryAverageRating(randomStyleId);
                        showSuccess(); 

                        // The return skips the final showError. Every other path reaches it: flag
                        // off, no style, failed response or no valid case.
                        return;
                    }

                } else { 
                    // The error body is read as a string, which consumes it.
                    String errorLog = "error: " + rAndError.errorBody().string();
                
                }
               
            }
        } 
        showError();
       
    }

    // Picks a random, well rated wine style of the user out of the styles listed for the country
    private Long findRandomStyleId() {

        
        // Joins the current user's reviewed vintages through wine to style and, per style,
        // averages and counts the ratings. The user id is inserted as a number, and the RANDOM()
        // column gives each group a random sort key.
        String wineStyleQury = "SELECT w.style_id, RANDOM() random, AVG(r.rating) ratings_average, COUNT(w.style_id) ratings_count " + 
            "FROM USER_VINTAGE uv, " +  
            "REVIEW r, " +
            "VINTAGE v, " +
            "WINE w " +
            "WHERE " +
            "uv.review_id = r.local_id AND " +
            "uv.vintage_id = v.id AND " +
            "v.wine_id = w.id AND " +
            "uv.user_id = " + CoreApplication.getCurrentUserId() + " AND " +
            "w.style_id IN (";

        String ids = "";

        // The country code selects a fixed list of style ids. For any other code the list stays
        // empty, the IN () clause matches no row, and the method returns null.
        String country = ApiProvider.getCountryCode();

        if ("au".equals(country)) {
            ids += (283 + ", " + 226 + ", " + 154 + ", " + 285 + ", " + 7 + ", " + 52 + ", " + 30 + ", " + 284 + ", " + 186 + ", " + 49 + ", " + 12 + ", " + 182 + ", " + 42 + ", " + 50 + ", " + 5 + ", " + 264 + ", " + 145 + ", " + 128 + ", " + 197 + ", " + 162 + ", " + 70 + ", " + 23 + ", " + 301 + ", " + 265 + ", " + 202 + ", " + 263 + ", " + 230 + ", " + 298 + ", " + 177 + ", " + 195);
        } else if ("ch".equals(country)) { 
            
            ids += (208 + ", " + 292 + ", " + 176 + ", " + 130 + ", " + 190 + ", " + 186 + ", " + 131 + ", " + 165 + ", " + 283 + ", " + 180 + ", " + 50 + ", " + 7 + ", " + 266 + ", " + 209 + ", " + 119 + ", " + 94 + ", " + 6 + ", " + 270 + ", " + 48 + ", " + 69 + ", " + 3 + ", " + 284 + ", " + 285 + ", " + 248 + ", " + 46 + ", " + 171 + ", " + 93 + ", " + 264 + ", " + 212 + ", " + 128);
        } else if ("de".equals(country)) { 
        
            ids += (186 + ", " + 130 + ", " + 131 + ", " + 160 + ", " + 208 + ", " + 292 + ", " + 141 + ", " + 148 + ", " + 94 + ", " + 176 + ", " + 190 + ", " + 209 + ", " + 93 + ", " + 170 + ", " + 69 + ", " + 48 + ", " + 50 + ", " + 212 + ", " + 19 + ", " + 248 + ", " + 258 + ", " + 180 + ", " + 149 + ", " + 96 + ", " + 7 + ", " + 304 + ", " + 58 + ", " + 266 + ", " + 172 + ", " + 201); 
        } else if ("dk".equals(country)) { 
            
            ids += (50 + ", " + 283 + ", " + 186 + ", " + 212 + ", " + 292 + ", " + 170 + ", " + 94 + ", " + 284 + ", " + 180 + ", " + 208 + ", " + 157 + ", " + 7 + ", " + 285 + ", " + 176 + ", " + 301 + ", " + 226 + ", " + 130 + ", " + 266 + ", " + 55 + ", " + 49 + ", " + 289 + ", " + 96 + ", " + 190 + ", " + 247 + ", " + 69 + ", " + 3 + ", " + 93 + ", " + 6 + ", " + 160 + ", " + 264);
        } else if ("es".equals(country)) { 
            ids += (176 + ", " + 190 + ", " + 180 + ", " + 46 + ", " + 1 + ", " + 237 + ", " + 92 + ", " + 171 + ", " + 304 + ", " + 50 + ", " + 105 + ", " + 233 + ", " + 191 + ", " + 123 + ", " + 186 + ", " + 216 + ", " + 63 + ", " + 206 + ", " + 121 + ", " + 227 + ", " + 204 + ", " + 98 + ", " + 285 + ", " + 170 + ", " + 94 + ", " + 49 + ", " + 136 + ", " + 39 + ", " + 266 + ", " + 212);
        } else if ("fr".equals(country)) { 
            ids += (283 + ", " + 94 + ", " + 285 + ", " + 266 + ", " + 284 + ", " + 50 + ", " + 262 + ", " + 267 + ", " + 212 + ", " + 19 + ", " + 263 + ", " + 264 + ", " + 195 + ", " + 96 + ", " + 49 + ", " + 261 + ", " + 21 + ", " + 301 + ", " + 265 + ", " + 276 + ", " + 8 + ", " + 173 + ", " + 288 + ", " + 235 + ", " + 70 + ", " + 24 + ", " + 23 + ", " + 292 + ", " + 214 + ", " + 251);
        
        } else if ("gb".equals(country)) { 
            ids += (283 + ", " + 94 + ", " + 50 + ", " + 285 + ", " + 190 + ", " + 208 + ", " + 284 + ", " + 131 + ", " + 212 + ", " + 226 + ", " + 209 + ", " + 98 + ", " + 130 + ", " + 49 + ", " + 186 + ", " + 96 + ", " + 292 + ", " + 162 + ", " + 8 + ", " + 170 + ", " + 176 + ", " + 202 + ", " + 235 + ", " + 48 + ", " + 52 + ", " + 288 + ", " + 69 + ", " + 19 + ", " + 266 + ", " + 157);
        } else if ("hk".equals(country)) { 
            ids += (283 + ", " + 285 + ", " + 50 + ", " + 284 + ", " + 226 + ", " + 7 + ", " + 292 + ", " + 266 + ", " + 208 + ", " + 264 + ", " + 49 + ", " + 186 + ", " + 263 + ", " + 267 + ", " + 130 + ", " + 289 + ", " + 162 + ", " + 22 + ", " + 265 + ", " + 69 + ", " + 301 + ", " + 190 + ", " + 262 + ", " + 94 + ", " + 131 + ", " + 24 + ", " + 19 + ", " + 23 + ", " + 5 + ", " + 30);
        } else if  ("ie".equals(country)) { 
            ids += (190 + ", " + 50 + ", " + 19 + ", " + 170 + ", " + 94 + ", " + 98 + ", " + 262 + ", " + 130 + ", " + 212 + ", " + 208 + ", " + 202 + ", " + 176 + ", " + 226 + ", " + 266 + ", " + 209 + ", " + 292 + ", " + 186 + ", " + 235 + ", " + 49 + ", " + 131 + ", " + 285 + ", " + 8 + ", " + 69 + ", " + 180 + ", " + 172 + ", " + 34 + ", " + 93 + ", " + 48 + ", " + 96 + ", " + 264);
        } else if  ("it".equals(country)) { 
            ids += (131 + ", " + 130 + ", " + 208 + ", " + 292 + ", " + 209 + ", " + 50 + ", " + 7 + ", " + 48 + ", " + 69 + ", " + 22 + ", " + 47 + ", " + 172 + ", " + 128 + ", " + 6 + ", " + 3 + ", " + 283 + ", " + 5 + ", " + 9 + ", " + 161 + ", " + 248 + ", " + 285 + ", " + 186 + ", " + 149 + ", " + 87 + ", " + 236 + ", " + 49 + ", " + 122 + ", " + 284 + ", " + 142 + ", " + 235);
        } else if  ("nl".equals(country)) { 
            
            ids += (283 + ", " + 285 + ", " + 94 + ", " + 190 + ", " + 96 + ", " + 208 + ", " + 292 + ", " + 186 + ", " + 131 + ", " + 130 + ", " + 176 + ", " + 170 + ", " + 50 + ", " + 284 + ", " + 266 + ", " + 93 + ", " + 212 + ", " + 209 + ", " + 48 + ", " + 49 + ", " + 180 + ", " + 235 + ", " + 7 + ", " + 264 + ", " + 19 + ", " + 226 + ", " + 267 + ", " + 263 + ", " + 301 + ", " + 69);
        } else if  ("se".equals(country)) { 
          
            ids += (292 + ", " + 186 + ", " + 50 + ", " + 7 + ", " + 47 + ", " + 190 + ", " + 130 + ", " + 212 + ", " + 48 + ", " + 180 + ", " + 22 + ", " + 3 + ", " + 171 + ", " + 128 + ", " + 9 + ", " + 157 + ", " + 285 + ", " + 94 + ", " + 96 + ", " + 208 + ", " + 284 + ", " + 93 + ", " + 263 + ", " + 69 + ", " + 202 + ", " + 203 + ", " + 6 + ", " + 160 + ", " + 192 + ", " + 233);
        } else if  ("sg".equals(country)) { 
    
            ids += (226 + ", " + 283 + ", " + 50 + ", " + 266 + ", " + 263 + ", " + 264 + ", " + 262 + ", " + 285 + ", " + 52 + ", " + 292 + ", " + 162 + ", " + 30 + ", " + 7 + ", " + 265 + ", " + 284 + ", " + 267 + ", " + 69 + ", " + 261 + ", " + 202 + ", " + 19 + ", " + 98 + ", " + 190 + ", " + 276 + ", " + 49 + ", " + 208 + ", " + 21 + ", " + 186 + ", " + 34 + ", " + 180 + ", " + 154);
        } else if  ("us".equals(country)) {
            
            ids += (157 + ", " + 289 + ", " + 55 + ", " + 283 + ", " + 32 + ", " + 174 + ", " + 285 + ", " + 186 + ", " + 292 + ", " + 247 + ", " + 163 + ", " + 284 + ", " + 130 + ", " + 98 + ", " + 50 + ", " + 208 + ", " + 212 + ", " + 7 + ", " + 69 + ", " + 111 + ", " + 199 + ", " + 94 + ", " + 190 + ", " + 131 + ", " + 19 + ", " + 8 + ", " + 266 + ", " + 149 + ", " + 49 + ", " + 226);
        }
                    
        ids += ")";
                    
        // HAVING keeps styles averaging above 3.8 with more than three ratings, and LIMIT 1 after
        // random ordering picks one. For example, ratings of 4, 4, 4 and 4 pass (average 4.0,
        // count 4), while 5, 5 and 5 fail on the count.
        wineStyleQury +=  ids + (" GROUP BY w.style_id HAVING ratings_average > 3.8 AND ratings_count > 3 ORDER BY random LIMIT 1");
                    
        String log3 = "sql: " + wineStyleQury;

        try { 

            SQLiteDatabase db = DatabaseHelper.getDatabase();
            // longForQuery returns the first column of the first row, here style_id. An empty
            // result throws SQLiteDoneException, which is mapped to null.
            return DatabaseUtils.longForQuery(db, wineStyleQury, null);

        } catch (SQLiteDoneException e) { 
            return null;
        }
    }

    private Float queryAverageRating(long randomStyleId) { 

        Cursor cursor = null;

        Float averageRating = null;
        

       // The same join restricted to a single style gives one row with the user's average, or no
       // row if the user has no such ratings.
       String wineStyleQury = "SELECT AVG(r.rating) ratings_average " + 
               "FROM USER_VINTAGE uv, " +  
               "REVIEW r, " +
               "VINTAGE v, " +
               "WINE w " +
               "WHERE " +
               "uv.review_id = r.local_id AND " +
               "uv.vintage_id = v.id AND " +
               "v.wine_id = w.id AND " +
               "uv.user_id = " + CoreApplication.getCurrentUserId() + " AND " +
               "w.style_id = " + randomStyleId + " GROUP BY w.style_id";

       String log = "sql: " + wineStyleQury;
          
       try { 

           SQLiteDatabase db = DatabaseHelper.getDatabase();
       
           cursor = db.rawQuery(wineStyleQury, null);

           if (cursor != null && cursor.moveToNext()) {
               
               ContentValues cv = new ContentValues();
               // The float is copied into ContentValues and read back through its string form to
               // build the Float.
               DatabaseUtils.cursorFloatToContentValuesIfPresent(cursor, cv, "ratings_average");
               averageRating = Float.parseFloat(cv.get("ratings_average").toString());
           }

       } catch (SQLiteDoneException e) { 

       } finally {
           // The finally block closes the cursor on every path, including exceptions.
           if (cursor != null) {
               cursor.close();
           }
       }
       
       // Null when the query returned no row.
       return averageRating;
    }

    /**
     * Loads the large bottle image of the given content. fit() waits until the view has a size and
     * scales to it, and centerInside keeps the whole bottle visible.
     */
    private void loadBottleImage(int contentIndex, ImageView bottleView) { 
        
        RequestCreator req = Picasso.get().load(mixedCase.contents.get(contentIndex).item.vintage.image.variations.bottle_large);
        RequestCreator bottleRequest = req;
                    
        bottleRequest.fit();
        bottleRequest.centerInside();
                    bottleRequest.into(bottleView, null);
    }
}
