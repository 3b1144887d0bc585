package com.android.vivino.retrofit;

/**
 * The older REST client of the backend; the code holds it (ApiProvider.restApi) but calls nothing
 * on it.
 */
public interface VivinoRestInterface {
}
