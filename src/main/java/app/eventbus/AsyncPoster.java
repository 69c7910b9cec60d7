package app.eventbus;

/**
 * Each enqueue submits one run, and each run takes exactly one post, so posts may be delivered
 * concurrently and out of order on different pool threads.
 */
class AsyncPoster implements Runnable, Poster {

    private final PendingPostQueue queue;
    private final EventBus eventBus;

    AsyncPoster(EventBus _eventBus) {
        eventBus = _eventBus;
        queue = new PendingPostQueue();
    }

    /**
     * 生成一个 PendingPost，并把 PendingPost 加入到队列 queue 中；最后执行对应线程池中的任务。
     * @param subscription PendingPost 中的事件订阅对象
     * @param event PendingPost 中的事件对象
     */
    public void enqueue(Subscription subscription, Object event) {
        // 生成一个 PendingPost 对象
        PendingPost pendingPost = PendingPost.obtainPendingPost(subscription, event);
        // 加入到队列 queue 中
        queue.enqueue(pendingPost);
        // 最后，执行对应线程池中的任务
        eventBus.getExecutorService().execute(this);
    }

    /**
     * 1. 从队列中获取一个 PendingPost 对象
     * 2. 调用 EventBus 的 invokeSubscriber 方法
     * 3. 在线程池的线程中去执行订阅的方法
     */
    @Override
    public void run() {
        PendingPost pendingPost = queue.poll();
        // Because submissions and posts are paired one to one, an empty queue here means that
        // pairing was broken.
        if(pendingPost == null) {
            throw new IllegalStateException("No pending post available");
        }
        eventBus.invokeSubscriber(pendingPost);
    }
}
