package com.zaltavio.interfaces;

/**
 * Called once the interstitial step is over, with the position and action type given to
 * Methods.showInterAd.
 */
public interface InterAdListener {
    /**
     * type is passed through unchanged; the adapters shown here always send an empty string.
     */
    void onClick(int position, String type);
}
