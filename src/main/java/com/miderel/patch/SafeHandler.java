/*
 * Wraps an android.os.Handler so that queued messages, which reference the handler, reach the
 * Handler.Callback only through a WeakReference, while SafeHandler itself keeps the callback
 * strongly. A message that arrives after the callback is collected is dropped. CallbackNode and
 * WeakRunnable form a doubly linked list headed by sentinel and guarded by one shared lock; each
 * node holds its runnable strongly, while its WeakRunnable holds both the runnable and the node
 * weakly.
 */
package com.miderel.patch;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/* Handler that holds its callback weakly (not leaking activity) */
public class SafeHandler {

/**
 * Field initializers run in textual order, so this lock must stay above sentinel or sentinel would
 * capture null.
 */
private Lock lock = new ReentrantLock();

    @VisibleForTesting
    final CallbackNode sentinel = new CallbackNode(lock,null);

    private final Handler.Callback callback;

    private final WeakCallbackHandler handler;

    public SafeHandler() {
        this.callback = null;
        this.handler = new WeakCallbackHandler();
    }

    public SafeHandler(@Nullable Handler.Callback callback) {
        this.callback = callback;
        this.handler =
                new WeakCallbackHandler(
                        new WeakReference<Handler.Callback>(callback));
    }


    public final boolean sendMessage(Message message) {
        return handler.sendMessage(message);
    }

    /**
     * The class is static, so it holds no implicit reference to the enclosing SafeHandler.
     */
    private static class WeakCallbackHandler  extends Handler {
        private final WeakReference<Handler.Callback> callback;

        WeakCallbackHandler(){
            this.callback = null;
        }

        WeakCallbackHandler(WeakReference<Handler.Callback> callback){
            this.callback = callback;
        }

        @Override public void handleMessage(@NonNull Message message) {
            if(callback!=null){
                Handler.Callback callbackInstance = callback.get();
                if (callbackInstance != null) {
                    callbackInstance.handleMessage(message);
                }
            }

        }
    }

    // 对要post的那个runnable的包装
    static class WeakRunnable implements Runnable {

        private final WeakReference<Runnable> runnable;
        private final WeakReference<CallbackNode> owner;

        WeakRunnable(WeakReference<Runnable> runnable, WeakReference<CallbackNode> owner) {
            this.runnable = runnable;
            this.owner = owner;
        }

        /**
         * The node is unlinked before the runnable runs, so it leaves the list even if run throws
         * or the runnable was already collected.
         */
        @Override public void run() {
            Runnable run = runnable.get();
            CallbackNode node = owner.get();
            if (node != null) {
                node.unlink();
            }
            if (run != null) {
                run.run();
            }
        }
    }

    static class CallbackNode{

        @NonNull final Runnable runnable;
        @NonNull  final WeakRunnable handle;
        @Nullable CallbackNode next;
        @Nullable CallbackNode prev;
        @NonNull Lock lock;

        public CallbackNode(@NonNull Lock lock,@NonNull Runnable runnable) {
            this.runnable = runnable;
            this.lock = lock;
            this.handle = new WeakRunnable(
                    new WeakReference<>(runnable),
                    new WeakReference<>(this));
        }

        // 手动unlink
        public WeakRunnable unlink(){
            // Every node shares the SafeHandler's single lock, so unlink calls on different nodes
            // run one at a time. A second call on the same node finds both links null and only
            // returns the handle.
            lock.lock();
            try {
                if (prev != null) prev.next = next;
                if (next != null) next.prev = prev;
                prev = null;
                next = null;
            } finally {
                lock.unlock();
            }
            return handle;
        }


    }

}
