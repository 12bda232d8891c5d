/*
 * Single-method callback, with no arguments or result, for requesting more items.
 */
package id.pritevio.ui;

public interface LoadMoreCallback
{
    void onLoadMore();
}
