package app.eventbus;

import java.util.logging.Level;

/**
 * 在线程池的线程中执行订阅的方法。
 *
 * 1. 调用 BackgroundPoster 的 enqueue(Subscription subscription, Object event) 方法。
 * 2. 在 enqueue 方法中，会生成一个 PendingPost，并把 PendingPost 加入到队列 queue 中。
 * 3. 若 BackgroundPoster 没有运行着，则把自己交给 eventBus 的线程池执行。也即 BackgroundPoster 的 run 方法在线程池中执行。
 * 4. 在 run 方法中，不断从队列 queue 中获取 PendingPost 对象，调用 EventBus 的 invokeSubscriber 方法，在线程池的线程中去执行订阅的方法。
 *
 * 可以多次发送事件，他们都将加入到队列中，并最终在线程池中执行。
 */
final class BackgroundPoster implements Runnable, Poster {

    private final PendingPostQueue queue;
    private final EventBus eventBus;

    /**
     * volatile because the finally block in run() clears it on a pool thread outside the lock that
     * enqueue reads it under.
     */
    private volatile boolean running;

    BackgroundPoster(EventBus eventBus) {
        this.eventBus = eventBus;
        queue = new PendingPostQueue();
    }

    /**
     * 1. 生成一个 PendingPost 对象。
     * 2. 并把 PendingPost 对象加入到队列 queue 中。
     * 3. 最后判断一下 running 的值：若该值为 false，说明此时 BackgroundPoster 没有运行着，
     *    于是把 BackgroundPoster 交给 eventBus 的线程池执行（执行的是 BackgroundPoster 的 run 方法）。
     */
    @Override
    public void enqueue(Subscription subscription, Object event) {
        PendingPost pendingPost = PendingPost.obtainPendingPost(subscription, event);
        synchronized (this) {
            queue.enqueue(pendingPost);

            // Only one runner is submitted at a time, so posts are delivered one after another in
            // queue order on a single pool thread.
            if (!running) {
                running = true;
                eventBus.getExecutorService().execute(this);
            }
        }
    }

    @Override
    public void run() {
        try {
            try {
                while (true) {
                    // 1)从队列中取 pendingPost 对象，最多等待 1000 毫秒，取不到则返回 null。
                    PendingPost pendingPost = queue.poll(1000);
                    // 2)如果从队列中取到了 pendingPost 对象，则直接往下走
                    if (pendingPost == null) {
                        // 3)若没取到，则在同步块中再调用 queue.poll 取一次（此时，由于 enqueue 方法的同步，其他线程无法插入）
                        // 4)若取到了，则继续执行 eventBus.invokeSubscriber(pendingPost) 方法，订阅的方法在线程池中执行。
                        // 5)若也没取到，说明队列中真没有 pendingPost 对象了，则置 running 为 false，最后结束 run 方法。
                        synchronized (this) {
                            // The empty check and clearing running share enqueue's lock, so a
                            // concurrent post is either found here or sees running false and
                            // starts a new runner; none is stranded.
                            pendingPost = queue.poll();
                            if(pendingPost == null) {
                                running = false;
                                return;
                            }
                        }
                    }
                    eventBus.invokeSubscriber(pendingPost);
                }
            } catch (InterruptedException e) {
                eventBus.getLogger().log(Level.WARNING, Thread.currentThread().getName() + " was interruppted", e);
            }
        } finally {
            // After an interrupt, running is cleared so the next enqueue starts a fresh runner;
            // posts left in the queue wait until then.
            running = false;
        }
    }
}
