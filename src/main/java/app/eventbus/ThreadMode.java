package app.eventbus;

/** The thread a subscriber method is called on. */
public enum ThreadMode {
    /** The posting thread. */
    POSTING,
    /** The main thread: directly when posted there, else through the HandlerPoster. */
    MAIN,
    /** A pool thread, one post after another, when posted on the main thread; else the posting thread. */
    BACKGROUND,
    /** A pool thread of its own for each post. */
    ASYNC
}
