/*
 * Stand-in for the "RefreshActionItem" library's class (com.manuelpeinado.refreshactionitem), which
 * is not available from a package registry. The app only implements its listener interface and
 * never creates an item, so the class carries nothing but that interface.
 */
package com.manuelpeinado.refreshactionitem;

public class RefreshActionItem {

    public interface RefreshActionListener {
        void onRefreshButtonClick(RefreshActionItem sender);
    }
}
