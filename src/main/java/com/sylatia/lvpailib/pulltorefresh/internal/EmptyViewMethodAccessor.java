/*
 * Exposes an internal setter for a view's empty view beside the public one.
 */
package com.sylatia.lvpailib.pulltorefresh.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {
    public void setEmptyViewInternal(View emptyView);
    public void setEmptyView(View emptyView);
}
