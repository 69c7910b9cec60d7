package app.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * 在 Android主线程（main 方式）中执行订阅的方法。
 *
 * HandlerPoster 本身是一个 Handler，消息在其 Looper 所在的线程中处理。
 *
 * 1. 调用 HandlerPoster 的 enqueue(Subscription subscription, Object event) 方法。
 * 2. 在 enqueue 方法中，会生成一个 PendingPost，并把 PendingPost 加入到队列 queue 中，若 Handler 未处于活动状态，则发送一条 Handler 消息。
 * 3. 在 public void handleMessage(Message msg) 方法中，不断从队列 queue 中获取 PendingPost 对象，调用 EventBus 的 invokeSubscriber 方法，在 Looper 所在的线程中去执行订阅的方法。
 *
 * 若单次处理超过 maxMillisInHandler 毫秒，则重新发送一条消息，在下一次处理中继续。
 */
public class HandlerPoster extends Handler implements Poster {

    private final PendingPostQueue queue;
    private final int maxMillisInHandler;

    private final EventBus eventBus;
    /**
     * Guarded by this in enqueue; true while a message is pending or being handled, so at most one
     * message drains the queue at a time.
     */
    private boolean handlerActive;

    protected HandlerPoster(EventBus _eventBus, Looper looper, int _maxMillisInHandler) {
        super(looper);
        eventBus = _eventBus;
        maxMillisInHandler = _maxMillisInHandler;
        queue = new PendingPostQueue();
    }

    public void enqueue(Subscription subscription, Object event) {
        PendingPost pendingPost = PendingPost.obtainPendingPost(subscription, event);
        synchronized (this) {
            queue.enqueue(pendingPost);
            if (!handlerActive) {
                handlerActive = true;
                // sendMessage returns false when the looper is exiting; the failure is raised to
                // the poster rather than ignored.
                if (!sendMessage(obtainMessage())) {
                    throw new EventBusException("Could not send handler message");
                }
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        boolean rescheduled = false;
        try {
            long started = SystemClock.uptimeMillis();
            while (true) {
                // 1)从 queue.poll() 中取 pendingPost 对象
                PendingPost pendingPost = queue.poll();
                // 2)如果从队列中取到了 pendingPost 对象，则直接往下走。
                if (pendingPost == null) {
                    synchronized (HandlerPoster.this) {
                        // 3)若没取到，则在同步块中再调用 queue.poll 取一次（此时，由于 enqueue 方法的同步，其他线程无法插入）
                        // 4)若取到了，则继续执行 eventBus.invokeSubscriber(pendingPost) 方法，订阅的方法在 Looper 所在的线程中执行。
                        // 5)若也没取到，说明队列中真没有 pendingPost 对象了，则置 handlerActive 为 false，最后结束 handleMessage 方法。
                        pendingPost = queue.poll();
                        if (pendingPost == null) {
                            handlerActive = false;
                            return;
                        }
                    }
                }
                eventBus.invokeSubscriber(pendingPost);
                long timeInMethod = SystemClock.uptimeMillis() - started;
                // The budget is checked only after a subscriber returns, so one slow subscriber
                // can overrun it. With maxMillisInHandler 10 and subscribers taking 4 ms each, the
                // check passes at 4 and 8 ms and reschedules at 12 ms, letting the looper handle
                // other messages first.
                if (timeInMethod >= maxMillisInHandler) {
                    if (!sendMessage(obtainMessage())) {
                        throw new EventBusException("Could not send handler message");
                    }
                    rescheduled = true;
                    return;
                }
            }
        } finally {
            // True only after a successful reschedule; if a subscriber throws, the flag is cleared
            // so the next enqueue sends a new message.
            handlerActive = rescheduled;
        }
    }
}
