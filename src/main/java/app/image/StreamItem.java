/*
 * Serializable holder for one stream entry, combining user, photo, wine, vintage, location, rating
 * and scan details. Most text fields start as empty strings, while wineType and
 * premiumSubscription stay null until set. toString writes every field with snake_case keys for
 * logging.
 */
package app.image;

import com.android.soltator.databasemanager.othermodels.WineType;
import com.android.soltator.databasemanager.vivinomodels.PremiumSubscription;
import com.android.vivino.restmanager.vivinomodels.PriceBackend;

import java.io.Serializable;

/**
 * @brief This class represents a stream item.
 */
public class StreamItem implements Serializable {
	/**
	 * Ids, dates and even price and scans are kept as strings, so callers parse them where numbers
	 * are needed.
	 */
	public String userId = "";
	public String friendId = "";
	public String alias = "";
	public String userLogo = "";
	public float userRate = 0f;
	public String photoId = "";
	/**
	 * No serialVersionUID is declared, so adding, removing or retyping a field changes the
	 * computed one and stops older serialized items from loading.
	 */
	public long vintageId;
	public String labelId = "";
	public String label = "";
	public String name = "";
	public String wineName = "";
	public String wineryName = "";
	public String vintageName = "";
	/**
	 * Serializing succeeds only if this and premiumSubscription are null or of serializable types.
	 */
	public WineType wineType;
	public String country = "";
	public String region = "";
	public String location = "";
	public float avgRate;
	public int totalRating = 0;
	public String userComment = "";
	public String price = "";
	public String scanDate = "";
	public String scanDateTimestamp = "";
	public int itemLikes = 0;
	public String locationId = "";
	public boolean wishlist;
	public String scans = "";
	public PremiumSubscription premiumSubscription = null;
	public int featured = 0;
	
	/**
	 * wineType stays null after construction, unlike WineData, which sets WineType.UNKNOWN.
	 */
	public StreamItem() {
		// WineType default value is undefined.
		new PriceBackend();
	}

	/**
	 * Sets the wishlist flag
	 * @param wishlist The wishlist flag
	 */
	public void setWishlist(boolean wishlist) {
		this.wishlist = wishlist;
	}
	
	/**
	 * Sets the label text
	 * @param label The label text
	 */
	public void setLabel(String label){
		this.label = label;
	}

	@Override
	public String toString() {
		// StringBuilder prints unset object fields as "null"; scans comes before wishlist, unlike
		// the field order.
		StringBuilder builder = new StringBuilder();
		builder.append("Stream [");
		builder.append("user_id=");
		builder.append(userId);
		builder.append(", friend_id=");
		builder.append(friendId);
		builder.append(", alias=");
		builder.append(alias);
		builder.append(", user_logo=");
		builder.append(userLogo);
		builder.append(", user_rate=");
		builder.append(userRate);
		builder.append(", photo_id=");
		builder.append(photoId);
		builder.append(", vintage_id=");
		builder.append(vintageId);
		builder.append(", label_id=");
		builder.append(labelId);
		builder.append(", label=");
		builder.append(label);
		builder.append(", name=");
		builder.append(name);
		builder.append(", wine_name=");
		builder.append(wineName);
		builder.append(", winery_name=");
		builder.append(wineryName);
		builder.append(", vintage_name=");
		builder.append(vintageName);
		builder.append(", wine_type=");
		builder.append(wineType);
		builder.append(", country=");
		builder.append(country);
		builder.append(", region=");
		builder.append(region);
		builder.append(", location=");
		builder.append(location);
		builder.append(", avg_rate=");
		builder.append(avgRate);
		builder.append(", total_rating=");
		builder.append(totalRating);
		builder.append(", user_comment=");
		builder.append(userComment);
		builder.append(", price=");
		builder.append(price);
		builder.append(", scan_date=");
		builder.append(scanDate);
		builder.append(", scan_date_timestamp=");
		builder.append(scanDateTimestamp);
		builder.append(", item_likes=");
		builder.append(itemLikes);
		builder.append(", location_id=");
		builder.append(locationId);
		builder.append(", scans=");
		builder.append(scans);
		builder.append(", wishlist=");
		builder.append(wishlist);
		builder.append(", premiumSubscription=");
		builder.append(premiumSubscription);
		builder.append(", featured=");
		builder.append(featured);
		builder.append("]");
		return builder.toString();
	}
}
