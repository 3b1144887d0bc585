/*
 * Mutable holder for one wine record's fields, with most ids and counts held as ints. wineType
 * defaults to WineType.UNKNOWN, and wineName and wineryName start null.
 */
package app.image;

import com.android.soltator.databasemanager.othermodels.WineType;

public class WineData {
	
	public String userId = "";
	public String wineName;
	public String wineryName;
	public int photoId;
	public WineType wineType;
	public int regionId;
	public String countryCode = "";
	public int totalRating;
	public int itemLikes;
	public long scanDateTimestamp;

	public int friendId = 0;
	public String alias = "";
	public int userLogo = 0;
	public String userComment = "";
	public int labelId = 0;
	public String labelName = "";
	public int vintageId = 0;
	public String vintageYear = "";
	public int price = 0;
	public int country = 0;
	public String locationId = "";
	public String avgRate = "";
	public String wineImage = "";
	public int wishlistCount = 0;
	public int scanCount;

	/**
	 * Sets UNKNOWN so readers of wineType never see null unless they assign it.
	 */
	public WineData() {
		this.wineType = WineType.UNKNOWN;
	}
}
