/*
 * Maps the chosen entry of a feed item's options dialog to the activity's action for that item.
 */
package com.mivorio.dev86290.app248382;

import android.content.DialogInterface;

/**
 * The item options of a feed screen, in the order of R.array.rss_item_options.
 */
final class ItemOptionsListener implements DialogInterface.OnClickListener {

    private final RSSActivityBase activity;
    private final int position;

    ItemOptionsListener(RSSActivityBase activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the tapped entry's index: 0 opens the item, 1 opens its link and 2 shares it;
        // any other index does nothing.
        switch (which) {
            case 0:
                activity.openItem(position);
                break;
            case 1:
                activity.openLink(position);
                break;
            case 2:
                activity.shareItem(position);
                break;
        }
    }
}
