package lk.bhasha.rupa.models;

import java.io.Serializable;

/**
 * One feed row of a show with its episode, filled by Gson from {"show":{...},"episode":{...}}.
 * Its type stays null, which the feed adapter shows as a yesterday-show row.
 */
public class YesterdayShow extends FeedItem implements Serializable {
    private Show show;
    private Episode episode;

    public Show getShow() {
        return show;
    }

    public Episode getEpisode() {
        return episode;
    }
}
