/*
 * Sends one wishlist request for a stream item, adding or removing depending on item.wishlist when
 * execute is called. Retrofit callbacks then update local state. A successful add stores the
 * returned user vintage. A successful removal clears the wishlist date on the user's stored rows
 * for that vintage. When a request gets no response at all, item.wishlist is set back to the
 * opposite value, restoring the state the item had before.
 */
package app.tasks;

import com.android.soltator.databasemanager.vivinomodels.UserVintage;
import com.android.soltator.databasemanager.vivinomodels.UserVintageDao;
import com.android.vivino.restmanager.vivinomodels.UserVintageBackend;
import com.soltator.android.CoreApplication;

import app.api.ApiProvider;
import app.db.DatabaseHelper;
import app.image.StreamItem;
import app.location.AccountHelper;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Adds the item's vintage to the signed-in user's wishlist, or removes it, as item.wishlist says. */
public class WineLikeAction {
    public final StreamItem item;

    public WineLikeAction(StreamItem item) {
        this.item = item;
    }

    /** Sends the request in the background; the stored entry follows: added with its date, removed without. */
    public void execute() {
        // The user id is read once, so both callbacks work for the user who was signed in when
        // execute ran.
        long userId = CoreApplication.getCurrentUserId();
        if (item.wishlist) {
            ApiProvider.getApi().addToWishlist(userId, item.vintageId).enqueue(new Callback<UserVintageBackend>() {
                @Override
                public void onResponse(Call<UserVintageBackend> call, Response<UserVintageBackend> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        AccountHelper.saveUserVintage(response.body());
                    }
                }

                @Override
                public void onFailure(Call<UserVintageBackend> call, Throwable t) {
                    item.wishlist = false;
                }
            });
        } else {
            ApiProvider.getApi().removeFromWishlist(userId, item.vintageId).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    if (response.isSuccessful()) {
                        // Every stored row matching both this user and this vintage gets a null
                        // wishlist date; if no row matches, nothing changes.
                        for (UserVintage own : DatabaseHelper.getUserVintageDao().queryBuilder().where(UserVintageDao.Properties.User_id.eq(userId),
                                UserVintageDao.Properties.Vintage_id.eq(item.vintageId)).list()) {
                            own.setWishlisted_at(null);
                            DatabaseHelper.getUserVintageDao().update(own);
                        }
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    item.wishlist = true;
                }
            });
        }
    }
}
