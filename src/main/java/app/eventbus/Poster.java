package app.eventbus;

/** Delivers a subscription's event on the thread this poster stands for. */
interface Poster {
    void enqueue(Subscription subscription, Object event);
}
