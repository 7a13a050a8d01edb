/*
 * A feed item typed as divider by its constructor, carrying the color used to draw a section's
 * closing divider.
 */
package lk.bhasha.rupa.models;

import java.io.Serializable;

public class SectionDivider extends FeedItem implements Serializable {
    private int dividerColor;

    public SectionDivider() {
        super();
        this.type = ItemType.divider;
    }

    public int getDividerColor() {
        return dividerColor;
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
    }
}
