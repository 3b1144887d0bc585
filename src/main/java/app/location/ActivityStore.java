package app.location;

import com.android.vivino.restmanager.jsonModels.PriceAvailabilityResponse;

import java.util.List;
import java.util.function.Consumer;

import app.api.ApiProvider;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Feed-side data requests.
 */
public class ActivityStore {

    /**
     * Asks the backend for the prices of the vintages in the user's country; the callback gets the
     * answer (null when the request failed). No request is made for an empty list.
     */
    public static void fetchPrices(List<Long> vintageIds, Consumer<PriceAvailabilityResponse> callback) {
        if (vintageIds.isEmpty()) {
            return;
        }
        ApiProvider.getApi().getPriceAvailability(vintageIds, ApiProvider.getCountryCode(), null)
                .enqueue(new Callback<PriceAvailabilityResponse>() {
                    @Override
                    public void onResponse(Call<PriceAvailabilityResponse> call, Response<PriceAvailabilityResponse> response) {
                        callback.accept(response.body());
                    }

                    @Override
                    public void onFailure(Call<PriceAvailabilityResponse> call, Throwable t) {
                        callback.accept(null);
                    }
                });
    }
}
