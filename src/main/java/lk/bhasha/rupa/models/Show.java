/*
 * Holds one show's details for display in the feed, and its constructor types it as show. The
 * constructor starts subscribed at 0, view_count as an empty string and hasViews as false.
 * setView_count turns hasViews true for any value passed to it, even an empty string. Section
 * fills these fields from JSON and sets subscribed to 1 or 0 from the subscription lookup.
 */
package lk.bhasha.rupa.models;

import java.io.Serializable;

public class Show extends FeedItem implements Serializable {
    /**
     * view_count keeps already formatted text such as "1,234" rather than a number.
     */
    private String rating, view_count, showDate, categoryId;
    private String noOfReviews;
    private String program_id, name_si, name_en, description, cover_image, channel_name_en, channel_name_si;
    private int subscribed, channel_id;
    private boolean hasViews;
    private long timeStamp;

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getShowDate() {
        return showDate;
    }

    public void setShowDate(String showDate) {
        this.showDate = showDate;
    }

    public Show() {
        super();
        setType(ItemType.show);
        this.subscribed = 0;
        this.view_count = "";
        hasViews = false;
    }

    public int getSubscribed() {
        return subscribed;
    }

    /**
     * Section passes 1 for a subscribed show and 0 otherwise. Other values are stored as given.
     */
    public void setSubscribed(int subscribed) {
        this.subscribed = subscribed;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getNoOfReviews() {
        return noOfReviews;
    }

    public void setNoOfReviews(String noOfReviews) {
        this.noOfReviews = noOfReviews;
    }

    public String getChannel_name_en() {
        return channel_name_en;
    }

    public void setChannel_name_en(String channel_name_en) {
        this.channel_name_en = channel_name_en;
    }

    public String getChannel_name_si() {
        return channel_name_si;
    }

    public void setChannel_name_si(String channel_name_si) {
        this.channel_name_si = channel_name_si;
    }

    public String getProgram_id() {
        return program_id;
    }

    public void setProgram_id(String program_id) {
        this.program_id = program_id;
    }

    public String getName_si() {
        return name_si;
    }

    public void setName_si(String name_si) {
        this.name_si = name_si;
    }

    public String getName_en() {
        return name_en;
    }

    public void setName_en(String name_en) {
        this.name_en = name_en;
    }

    public String getCover_image() {
        return cover_image;
    }

    public void setCover_image(String cover_image) {
        this.cover_image = cover_image;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getView_count() {
        return view_count;
    }

    /**
     * Also sets hasViews, so every show filled by Section reports views; for example, "1,234,567"
     * gives hasViews true.
     */
    public void setView_count(String view_count) {
        this.view_count = view_count;
        setHasViews(true);
    }

    public boolean getHasViews() {
        return hasViews;
    }

    /**
     * Can set hasViews back to false after setView_count, while the view_count text stays.
     */
    public void setHasViews(boolean hasViews) {
        this.hasViews = hasViews;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public int getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(int channel_id) {
        this.channel_id = channel_id;
    }
}
