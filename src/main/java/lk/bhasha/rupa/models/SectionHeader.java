/*
 * A feed item typed as sectionHeader by its constructor, carrying a section's title text. Section
 * and YesterdayShowSection put it first in their lists.
 */
package lk.bhasha.rupa.models;

import java.io.Serializable;

public class SectionHeader extends FeedItem implements Serializable {
    private String sectionHeader;

    public SectionHeader()
    {
        super();
        this.type = ItemType.sectionHeader;
    }

    public String getSectionHeader() {
        return sectionHeader;
    }

    public void setSectionHeader(String sectionHeader) {
        this.sectionHeader = sectionHeader;
    }
}
