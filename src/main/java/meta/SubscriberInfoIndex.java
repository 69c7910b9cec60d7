package meta;

/** An index of subscriber methods made ahead of time; the bus finds them by reflection instead. */
public interface SubscriberInfoIndex {
}
