/*
 * Built from a long identifier and a Retrofit response; has no fields.
 */
package app.model.ids;

import retrofit2.Response;

public class DeferredLoad {
    public DeferredLoad(long identifier, Response response) {

    }
}
