package app.eventbus;

import android.os.Looper;

/** Tells whether the current thread is the main thread and makes the poster for it. */
interface MainThreadSupport {
    boolean isMainThread();

    Poster createPoster(EventBus eventBus);

    final class Async implements MainThreadSupport {
        private final Looper looper;

        public Async(Looper looper) {
            this.looper = looper;
        }

        @Override
        public boolean isMainThread() {
            return looper == Looper.myLooper();
        }

        @Override
        public Poster createPoster(EventBus eventBus) {
            return new HandlerPoster(eventBus, looper, 10);
        }
    }
}
