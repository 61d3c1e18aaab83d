/*
 * Pairs an integer error code with a non-null message, both set when the object is created.
 */
package testdevice;

import androidx.annotation.RecentlyNonNull;

public final class ErrorInfo {

    public final int code;

    public final String message;

    public ErrorInfo(int i, @RecentlyNonNull String str) {
        this.code = i;
        this.message = str;
    }
}
