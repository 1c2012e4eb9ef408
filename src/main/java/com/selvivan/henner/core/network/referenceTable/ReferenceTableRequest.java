/*
 * Asks ApiClient for the reference tables and receives the reply itself. On success it stores the
 * cities and countries in UserSession. Both outcomes end by calling onFinished, so any code that
 * overrides it runs once per request whatever happens.
 */
package com.selvivan.henner.core.network.referenceTable;

import android.content.Context;

import com.selvivan.henner.core.models.UserSession;
import com.selvivan.henner.core.network.ApiCallback;
import com.selvivan.henner.core.network.ApiClient;
import com.selvivan.henner.core.network.response.ReferenceTableResponse;

/**
 * Fetches the reference tables (cities, countries) into the session; onFinished runs after either
 * outcome.
 */
public class ReferenceTableRequest implements ApiCallback<ReferenceTableResponse> {

    private final Context context;

    public ReferenceTableRequest(Context context) {
        this.context = context;
    }

    public void start() {
        // The request runs asynchronously, so start returns before the tables arrive.
        ApiClient.getInstance(context).getReferenceTables(this);
    }

    /**
     * This hook does nothing here. Both callbacks call it last, so an override sees the session
     * already updated on success.
     */
    public void onFinished() {
    }

    @Override
    public void onSuccess(ReferenceTableResponse data, String message) {
        // A success without data leaves both session values as they were.
        if (data != null) {
            UserSession.getInstance().setReferenceTable(data.getCities());
            UserSession.getInstance().setCountries(data.getCountries());
        }
        onFinished();
    }

    @Override
    public void onError(int code, String message) {
        // Errors are not shown. Only onFinished runs, and the session keeps whatever tables it had
        // before.
        onFinished();
    }
}
