/*
 * Callback contract for a request: a start hook that does nothing by default, plus failure and
 * success calls that carry the raw text and a parsed body of type T.
 */
package com.tallefen.car.content;

import cz.msebera.android.httpclient.Header;

public interface HttpResponseHandler<T> {

    default void onStart() {
    }

    void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawResponse, T errorResponse);

    void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, T response);

}
