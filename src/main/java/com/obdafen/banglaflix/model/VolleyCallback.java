/*
 * A single callback that receives a response as an untyped Object.
 */
package com.obdafen.banglaflix.model;

public interface VolleyCallback {
    void onSuccess(Object response);
}
