package app.main.core.engagement;

import android.app.Activity;
import android.content.Intent;

import com.soltator.android.R;
import com.soltator.android.activities.MainActivity;

/**
 * The engagement cards, by id (the id is also the position in values()). Cards 6-8 and 13-15 name
 * the user's country on their button, cards 10-12 the number of wines the user rated in their
 * title; card 16 is the similar-wines card (its own screen) and card 19 the offer of another
 * vintage (buy button).
 */
public enum EngagementCardType {
    ZERO(0), ONE(1), TWO(2), THREE(3), FOUR(4), FIVE(5),
    SIX(6, R.string.engagement_title, R.string.engagement_button_country),
    SEVEN(7, R.string.engagement_title, R.string.engagement_button_country),
    EIGHT(8, R.string.engagement_title, R.string.engagement_button_country),
    NINE(9),
    TEN(10, R.string.engagement_title_ratings, R.string.engagement_button),
    ELEVEN(11, R.string.engagement_title_ratings, R.string.engagement_button),
    TWELVE(12, R.string.engagement_title_ratings, R.string.engagement_button),
    THIRTEEN(13, R.string.engagement_title, R.string.engagement_button_country),
    FOURTEEN(14, R.string.engagement_title, R.string.engagement_button_country),
    FIFTEEN(15, R.string.engagement_title, R.string.engagement_button_country),
    SIXTEEN(16), SEVENTEEN(17), EIGHTEEN(18),
    NINETEEN(19, R.string.engagement_title_offer, R.string.engagement_button);

    /** What a card shows: image, title, message and button text. */
    public static class Details {
        public final int id, imageResId, titleResId, messageResId, buttonResId;

        Details(int id, int imageResId, int titleResId, int messageResId, int buttonResId) {
            this.id = id;
            this.imageResId = imageResId;
            this.titleResId = titleResId;
            this.messageResId = messageResId;
            this.buttonResId = buttonResId;
        }
    }

    public final Details details;

    EngagementCardType(int id) {
        this(id, R.string.engagement_title, R.string.engagement_button);
    }

    EngagementCardType(int id, int titleResId, int buttonResId) {
        details = new Details(id, R.drawable.engagement_card, titleResId, R.string.engagement_message, buttonResId);
    }

    /** The card of that id. */
    public static EngagementCardType fromId(int id) {
        return values()[id];
    }

    /**
     * The card's action: the market, where the wines it speaks of are found, on the running
     * launcher (a new one would show the next card at once).
     */
    public void startAction(Activity activity, long wineStyleId, long userId) {
        activity.startActivity(new Intent(activity, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra(MainActivity.EXTRA_TAB, MainActivity.TAB_MARKET));
    }
}
