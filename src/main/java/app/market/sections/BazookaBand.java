/*
 * Shows one promotional card in the market list when the remote flag market_bazooka equals 1 and
 * the user has a saved country code. load2 attaches a realtime database listener to
 * market_bazooka/<country>. The listener picks the first message whose validity window contains
 * the current time and that has both images, and stores it in bazookaMessage for
 * onCreateViewHolder to render. The first answer after a load completes it through showSuccess or
 * showError. Later answers, told apart with dataLoaded, are posted as BazookaBandLoadedEvent on
 * the default EventBus instead. cancel detaches the listener, and load2 calls cancel before
 * attaching a new one.
 */
package app.market.sections;

import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.Query;
import com.squareup.picasso.Picasso;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.vivino.MainApplication;
import com.soltator.android.CoreApplication;
import com.soltator.android.R;
import com.soltator.android.models.Band;

import app.analytics.MarketEvent;
import app.common.CollectionHelper;
import app.config.RemoteConfigManager;
import app.config.RemoteFlag;
import app.api.ApiProvider;
import app.core.events.BazookaBandLoadedEvent;
import app.core.remote.BazookaMessage;
import app.shoppingcart.BandCallback;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class BazookaBand extends AbstractBand {

    /**
     * Message chosen by the latest onDataChange. It stays null until some message qualifies, and a
     * later answer that finds none does not reset it.
     */
    public BazookaMessage bazookaMessage = null;

    @SuppressWarnings("FieldCanBeLocal")
    public class BazookaViewHolder extends RecyclerView.ViewHolder {
        public final ImageView headerImage;
        public final ImageView overlayImage;
        public final TextView messageText;

        public BazookaViewHolder(View itemView) {
            super(itemView);
            headerImage = (ImageView) itemView.findViewById(R.id.bazooka_intro_header);
            overlayImage = (ImageView) itemView.findViewById(R.id.bazooka_overlay);
            messageText = (TextView) itemView.findViewById(R.id.message);
        }
    }

    /**
     * Set to false at the start of each listening load and flipped by the first onDataChange.
     * getAndSet(true) then separates that first answer from later changes.
     */
    public AtomicBoolean dataLoaded = new AtomicBoolean();

    /**
     * The quoted 'Z' is matched as a literal letter, so timestamps are read in the formatter's
     * default time zone rather than as UTC.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", MainApplication.locale);

    /** The listener that hears the messages on reference; a new load or cancel removes it. */
    public Query reference;
    /**
     * Listener attached to reference by the current load. It is null when none is attached, and
     * cancel checks that before removing it.
     */
    public ValueEventListener listener;

    public BazookaBand(h.x.a.a context) {
        super(context);
    }

    /**
     * Fixed key for this band type.
     */
    public static String getBandKey() {
        return "p";
    }

    /**
     * Static route from the listener's onCancelled to showError, so a cancelled database read
     * fails the band.
     */
    public static void showFallback(BazookaBand band) {
        band.showError();
    }

    @Override
    public Band.Type getType() {
        return Band.Type.unknown;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Content is set here at creation, not in onBindViewHolder. A holder therefore shows the
        // message that was current when it was built.
        BazookaViewHolder viewHolder = new BazookaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.market_bazooka_intro, parent, false));

        if (bazookaMessage != null) {
            Picasso.get().load(bazookaMessage.headerImage).into(viewHolder.headerImage, null);
            Picasso.get().load(bazookaMessage.overlayImage).into(viewHolder.overlayImage, null);

            // A null or empty message hides the text view. Otherwise Html.fromHtml renders the
            // message's markup as styled text.
            if (TextUtils.isEmpty(bazookaMessage.message)) {
                viewHolder.messageText.setVisibility(View.GONE);
            } else {
                viewHolder.messageText.setText(Html.fromHtml(bazookaMessage.message));
            }
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int offset) {
        BazookaViewHolder viewHolder = (BazookaViewHolder) holder;
    }

    @Override
    public synchronized void cancel() {
        // super.cancel runs first. The listener is then detached so no further onDataChange
        // reaches this band.
        super.cancel();
        if (listener != null) {
            reference.removeEventListener(listener);
            listener = null;
        }
    }

    @Override
    public synchronized void load2(BandCallback callback) throws IOException {
        // A new load replaces the listener of the last one.
        cancel();
        // Cleared after the cancel call above so that this load starts uncancelled.
        canceled = false;
        this.callback = callback;

        // Country code saved under pref_key_country. Without it no path can be built and the band
        // fails.
        String userCountryCode = ApiProvider.getInstance().getPreferences().getString("pref_key_country", null);

        // Both conditions must hold. For example, a flag value of 0 or 2, or a null country code,
        // goes straight to showError.
        if (RemoteConfigManager.getInstance().getLong(RemoteFlag.market_bazooka) == 1 && userCountryCode != null) {
            reference = RemoteConfigManager.getInstance().getReference("market_bazooka/" + userCountryCode);

            // A null reference fails the band at once, without attaching a listener.
            if (reference == null) {
                showError();
            } else {
                // Will be set to true if we were able to determine whether to display the band or not
                dataLoaded.set(false);

                // addValueEventListener returns the listener it was given, which is kept so cancel
                // can remove it. The callback fires again whenever the data at the path changes.
                listener = reference.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        getBandKey();

                        String dataMessage = "onDataChange: " + (long) dataSnapshot.getChildrenCount();

                        // A null list leaves validBazookaMessage null and ends in the failure
                        // branch below.
                        List<BazookaMessage> list = (List<BazookaMessage>) RemoteConfigManager.getInstance().parseTypedValue(dataSnapshot, RemoteConfigManager.stringListType);
                        Date currentDate = new Date();
                        BazookaMessage validBazookaMessage = null;

                        if (list != null) {
                            for (BazookaMessage m : list) {
                                String idMessage = "id: " + m.id;

                                try {
                                    // A null or malformed date throws. The exception is reported,
                                    // that message is skipped and the loop goes on.
                                    Date validFrom = dateFormat.parse(m.validFrom);
                                    Date validUntil = dateFormat.parse(m.validUntil);

                                    String validUntilMessage = "validUntil: " + validUntil;

                                    // Verify that the Bazooka message is valid for current date and has a header and overlay image.
                                    // Select first valid Bazooka message in list
                                    if (currentDate.after(validFrom) && currentDate.before(validUntil) && !TextUtils.isEmpty(m.headerImage) && !TextUtils.isEmpty(m.overlayImage)) {
                                        // Only the first qualifying message in list order is kept,
                                        // but every qualifying message has its images prefetched.
                                        // The strict after/before tests exclude the exact start
                                        // and end instants.
                                        if (validBazookaMessage == null) {
                                            validBazookaMessage = m;
                                        }

                                        // Preload images
                                        Picasso.get().load(m.headerImage).fetch(null);
                                        Picasso.get().load(m.overlayImage).fetch(null);
                                    }
                                } catch (Exception e) {
                                    CollectionHelper.reportException("ParseException: ", e, "h.v.b.f.y.p");
                                }
                            }
                        }

                        if (validBazookaMessage != null) {
                            // Logs the shown message's text with the analytics event.
                            CoreApplication.instance.onTaskEvent(MarketEvent.AnalyticsEvent.MARKET_SHOW_BAND, new Serializable[]{"Band type", "Bazooka", "Message", validBazookaMessage.message});

                            bazookaMessage = validBazookaMessage;

                            // getAndSet returns the old value. It is false on this load's first
                            // answer, which completes the load through showSuccess. It is true on
                            // a later change, which is posted as BazookaBandLoadedEvent(true)
                            // because the load has already reported.
                            if (dataLoaded.getAndSet(true)) {
                                org.greenrobot.eventbus.EventBus.getDefault().post(new BazookaBandLoadedEvent(true));
                            } else {
                                showSuccess();
                            }
                        } else {
                            // Same split when nothing qualifies: the first answer fails the load,
                            // and a later one posts BazookaBandLoadedEvent(false).
                            if (dataLoaded.getAndSet(true)) {
                                org.greenrobot.eventbus.EventBus.getDefault().post(new BazookaBandLoadedEvent(false));
                            } else {
                                showError();
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // A cancelled read takes the failure path through showFallback.
                        showFallback(BazookaBand.this);
                    }
                });
            }
        } else {
            // Flag off or no country: the band fails without touching the database.
            showError();
        }
    }
}
