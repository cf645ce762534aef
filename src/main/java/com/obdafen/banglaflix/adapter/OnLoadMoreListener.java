/*
 * A single callback, onLoadMore, with no arguments or result.
 */
package com.obdafen.banglaflix.adapter;

public interface OnLoadMoreListener {
    void onLoadMore();
}
