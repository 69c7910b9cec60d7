package app.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;

/**
 * Delivers posted events to the subscriber methods (marked by {@link Subscribe}) of registered
 * objects whose argument type the event is an instance of, on the thread each method's mode names.
 */
public class EventBus {
    private static volatile EventBus defaultInstance;

    private final List<Subscription> subscriptions = new CopyOnWriteArrayList<>();
    private final MainThreadSupport mainThreadSupport;
    private final Poster mainThreadPoster;
    private final BackgroundPoster backgroundPoster;
    private final AsyncPoster asyncPoster;
    private final ExecutorService executorService;
    private final Logger logger;
    private final boolean throwSubscriberException;
    private final boolean logSubscriberExceptions;

    public static EventBus getDefault() {
        if (defaultInstance == null) {
            synchronized (EventBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new EventBus(new EventBusBuilder());
                }
            }
        }
        return defaultInstance;
    }

    EventBus(EventBusBuilder builder) {
        logger = builder.getLogger();
        mainThreadSupport = builder.getMainThreadSupport();
        mainThreadPoster = mainThreadSupport != null ? mainThreadSupport.createPoster(this) : null;
        backgroundPoster = new BackgroundPoster(this);
        asyncPoster = new AsyncPoster(this);
        executorService = builder.executorService;
        throwSubscriberException = builder.throwSubscriberException;
        logSubscriberExceptions = builder.logSubscriberExceptions;
    }

    /** Subscribes the object's public one-argument methods marked by {@link Subscribe}; an object with none adds nothing. */
    public void register(Object subscriber) {
        for (Method method : subscriber.getClass().getMethods()) {
            Subscribe subscribe = method.getAnnotation(Subscribe.class);
            if (subscribe != null && method.getParameterTypes().length == 1) {
                subscriptions.add(new Subscription(subscriber, method, subscribe.threadMode()));
            }
        }
    }

    /** Removes the object's subscriptions, so posts still queued for them are dropped; an unknown object is ignored. */
    public void unregister(Object subscriber) {
        for (Subscription subscription : subscriptions) {
            if (subscription.subscriber == subscriber) {
                subscription.active = false;
                subscriptions.remove(subscription);
            }
        }
    }

    public void post(Object event) {
        // Without main thread support every thread counts as the main one.
        boolean isMainThread = mainThreadSupport == null || mainThreadSupport.isMainThread();
        for (Subscription subscription : subscriptions) {
            if (subscription.method.getParameterTypes()[0].isInstance(event)) {
                postToSubscription(subscription, event, isMainThread);
            }
        }
    }

    private void postToSubscription(Subscription subscription, Object event, boolean isMainThread) {
        switch (subscription.threadMode) {
            case POSTING:
                invokeSubscriber(subscription, event);
                break;
            case MAIN:
                if (isMainThread) {
                    invokeSubscriber(subscription, event);
                } else {
                    mainThreadPoster.enqueue(subscription, event);
                }
                break;
            case BACKGROUND:
                if (isMainThread) {
                    backgroundPoster.enqueue(subscription, event);
                } else {
                    invokeSubscriber(subscription, event);
                }
                break;
            case ASYNC:
                asyncPoster.enqueue(subscription, event);
                break;
        }
    }

    ExecutorService getExecutorService() {
        return executorService;
    }

    public Logger getLogger() {
        return logger;
    }

    /** Called by the posters; a post whose subscription was unregistered meanwhile is dropped. */
    void invokeSubscriber(PendingPost pendingPost) {
        if (pendingPost.subscription.active) {
            invokeSubscriber(pendingPost.subscription, pendingPost.event);
        }
    }

    private void invokeSubscriber(Subscription subscription, Object event) {
        try {
            subscription.method.invoke(subscription.subscriber, event);
        } catch (InvocationTargetException e) {
            if (throwSubscriberException) {
                throw new EventBusException("Invoking subscriber failed", e.getCause());
            }
            if (logSubscriberExceptions) {
                logger.log(Level.SEVERE, "Could not dispatch event: " + event.getClass()
                        + " to subscribing class " + subscription.subscriber.getClass(), e.getCause());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Unexpected exception", e);
        }
    }
}
