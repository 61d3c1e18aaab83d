/*
 * Callback interface that receives a non-null LoadResult through onResult.
 */
package testdevice;

import internal.LoadResult;

import androidx.annotation.RecentlyNonNull;

public interface ResultListener {
    void onResult(@RecentlyNonNull LoadResult loadResult);
}
