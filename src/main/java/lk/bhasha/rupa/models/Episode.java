/*
 * Holds one episode of a show as a feed row. It is filled field by field from parsed JSON or by
 * Gson, and passed between screens as a Serializable. The type set in the constructor is what
 * places it among the other FeedItem rows.
 */
package lk.bhasha.rupa.models;

import java.io.Serializable;

/**
 * Field names with underscores match the feed keys Gson maps. watched holds 1 or 0.
 */
public class Episode extends FeedItem implements Serializable {
    private String episode_id, program_id, title, date, video_link, description, updated;
    /**
     * Stays 0 until set, so an episode built from a feed without this key counts as not watched.
     */
    private int watched;
    private String thumbImage, imageLink;
    private String channelNameEn, channelNameSi, showNameEn, showNameSi;

    public Episode() {
        super();
        // Gson calls this no-argument constructor when it builds an Episode, such as one inside a
        // YesterdayShow, so those episodes get the episode type too.
        this.type = ItemType.episode;
    }

    /**
     * True when the title is an episode number, e.g. "12"; false for "Final" or null.
     */
    public boolean hasIntegerTitle() {
        // parseInt decides the result. A leading or trailing space gives false, a sign is accepted
        // ("-3" is true), and a number beyond the int range such as "3000000000" gives false.
        try {
            Integer.parseInt(title);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public String getEpisode_id() {
        return episode_id;
    }

    public void setEpisode_id(String episode_id) {
        this.episode_id = episode_id;
    }

    public String getProgram_id() {
        return program_id;
    }

    public void setProgram_id(String program_id) {
        this.program_id = program_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getVideo_link() {
        return video_link;
    }

    public void setVideo_link(String video_link) {
        this.video_link = video_link;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public int getWatched() {
        return watched;
    }

    public void setWatched(int watched) {
        this.watched = watched;
    }

    public String getThumbImage() {
        return thumbImage;
    }

    public void setThumbImage(String thumbImage) {
        this.thumbImage = thumbImage;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    public void setChannelNameEn(String channelNameEn) {
        this.channelNameEn = channelNameEn;
    }

    public void setChannelNameSi(String channelNameSi) {
        this.channelNameSi = channelNameSi;
    }

    public String getShowNameEn() {
        return showNameEn;
    }

    public void setShowNameEn(String showNameEn) {
        this.showNameEn = showNameEn;
    }

    public String getShowNameSi() {
        return showNameSi;
    }

    public void setShowNameSi(String showNameSi) {
        this.showNameSi = showNameSi;
    }
}
