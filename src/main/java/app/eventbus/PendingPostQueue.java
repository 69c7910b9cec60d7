package app.eventbus;

/** A first-in first-out list of pending posts, safe across threads. */
final class PendingPostQueue {
    private PendingPost head;
    private PendingPost tail;

    synchronized void enqueue(PendingPost pendingPost) {
        if (tail != null) {
            tail.next = pendingPost;
        } else {
            head = pendingPost;
        }
        tail = pendingPost;
        notifyAll();
    }

    synchronized PendingPost poll() {
        PendingPost pendingPost = head;
        if (head != null) {
            head = head.next;
            if (head == null) {
                tail = null;
            }
            pendingPost.next = null;
        }
        return pendingPost;
    }

    /** Waits up to maxMillis for a post when the queue is empty; null if none came. */
    synchronized PendingPost poll(int maxMillis) throws InterruptedException {
        if (head == null) {
            wait(maxMillis);
        }
        return poll();
    }
}
