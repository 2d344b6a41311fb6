/*
 * Callback for a failed request, given the Call and its Throwable.
 */
package com.alnovan.bblq4android.model;

import retrofit2.Call;

public interface BaseListener<Data> {
    public void connectError(Call<Data> call, Throwable t);
}
