package app.eventbus;

/** An event waiting in a PendingPostQueue for its subscription. */
final class PendingPost {
    final Subscription subscription;
    final Object event;
    PendingPost next;

    private PendingPost(Subscription subscription, Object event) {
        this.subscription = subscription;
        this.event = event;
    }

    static PendingPost obtainPendingPost(Subscription subscription, Object event) {
        return new PendingPost(subscription, event);
    }
}
