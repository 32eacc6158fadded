package com.torlavia.newpartybuild.event;

/**
 * Event asking the page with the given index (see Constant) to refresh.
 */
public class RefreshPage {
    /**
     * Page index compared with the Constant values; nothing checks it against a range.
     */
    private int page;

    public RefreshPage(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }
}
