package lk.bhasha.rupa.models;

import java.io.Serializable;

/**
 * Base of every row in a feed list. The type decides the row layout; a YesterdayShow or AdItem
 * keeps no type (null).
 */
public class FeedItem implements Serializable {

    public enum ItemType {
        show, episode, sectionHeader, divider
    }

    protected ItemType type;
    private int sectionIndex;

    public ItemType getType() {
        return type;
    }

    public void setType(ItemType type) {
        this.type = type;
    }

    public int getSectionIndex() {
        return sectionIndex;
    }

    public void setSectionIndex(int sectionIndex) {
        this.sectionIndex = sectionIndex;
    }
}
