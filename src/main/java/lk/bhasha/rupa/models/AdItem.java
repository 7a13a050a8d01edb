/*
 * A FeedItem subtype that adds no fields or behaviour of its own.
 */
package lk.bhasha.rupa.models;

public class AdItem extends FeedItem {
}
