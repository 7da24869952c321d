package org.belrera.portraitv;

/**
 * Told which feed item has come into view.
 */
public interface ExposureListener {
    /**
     * When called from ExposureTracker, this is an adapter position and never NO_POSITION.
     */
    void onExposed(int visibleItemPosition);
}
