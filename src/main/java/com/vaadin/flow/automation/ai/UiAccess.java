/*
 * Runs a task either directly or through UI.access, depending on whether the session lock is
 * already held. Every failure path is turned into a value through onFailure rather than thrown.
 * When scheduling is needed, the Command completes a CompletableFuture that the calling thread
 * waits on, bounded by the timeout. The task is wrapped by guarded on both paths, so its runtime
 * exceptions and assertion errors also become failure results.
 */
package com.vaadin.flow.automation.ai;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.server.VaadinSession;

import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Runs a task under the {@link UI}'s {@code access} discipline — with the
 * session locked for the duration — and bounds the wait, so a call that
 * collides with a busy UI fails with an error message instead of blocking.
 */
final class UiAccess {

    static final Duration DEFAULT_TIMEOUT = Duration.ofSeconds(30);

    private UiAccess() {
    }

    /**
     * Runs {@code task} against the UI resolved from {@code root} under the
     * access discipline, with {@code timeout} bounding the wait. Failures map
     * to {@code onFailure}'s result. When there is no session, or the caller
     * already holds its lock, the task runs directly.
     */
    static <T> T call(Component root, Duration timeout, Supplier<T> task,
            Function<String, T> onFailure) {
        // root must be non-null. A UI is used as is; otherwise the component's attached UI is
        // used, and a detached component yields null and runs directly.
        UI ui = root instanceof UI u ? u : root.getUI().orElse(null);
        var session = ui == null ? null : ui.getSession();
        // When this thread already holds the lock, as inside a listener, scheduling an access and
        // waiting would queue behind itself, so the task runs directly instead.
        if (session != null && !session.hasLock()) {
            // Waiting for this session while holding another session's lock
            // is refused.
            VaadinSession current = VaadinSession.getCurrent();
            // Blocking for this session while holding a different one's lock could leave two
            // threads each waiting for the other's session, so the call fails at once.
            if (current != null && current != session
                    && current.hasLock()) {
                return onFailure.apply("called while holding another session's "
                        + "lock; call the catalog from that session's UI or "
                        + "from a background thread");
            }
            var result = new CompletableFuture<T>();
            // The Command completes the future with the guarded task's result.
            Future<Void> access;
            try {
                // Because guarded catches the task's failures, the future always completes
                // normally, with either the result or onFailure's value.
                access = ui.access(() -> result.complete(guarded(task, onFailure)));
            } catch (RuntimeException e) {
                return onFailure.apply(
                        "could not reach the UI: " + e.getMessage());
            }
            try {
                // With the default timeout, for example, the caller waits up to 30000 ms.
                return result.get(timeout.toMillis(), TimeUnit.MILLISECONDS);
            } catch (TimeoutException e) {
                // cancel(false) succeeds only if the access has not started, so the task never
                // ran. Otherwise it is already running, and the caller waits for it to finish
                // without a bound.
                if (access.cancel(false)) {
                    return onFailure
                            .apply("the UI was busy for " + timeout.toSeconds()
                                    + " s and the action did not run. If the "
                                    + "UI thread is waiting for this agent (a "
                                    + "listener calling the agent and blocking "
                                    + "on its answer), run the agent "
                                    + "asynchronously instead");
                }
                // Cancel failed: the access has already started, so wait for
                // its result.
                return result.join();
            } catch (InterruptedException e) {
                // The pending access is cancelled so the task does not run later, and the
                // interrupt flag is restored for the caller.
                access.cancel(false);
                Thread.currentThread().interrupt();
                return onFailure.apply("interrupted while waiting for the UI");
            } catch (ExecutionException e) {
                // The cause's toString becomes the failure message.
                return onFailure.apply(String.valueOf(e.getCause()));
            }
        }
        // With no UI, no session, or the lock already held, the task runs on the calling thread.
        return guarded(task, onFailure);
    }

    private static <T> T guarded(Supplier<T> task,
            Function<String, T> onFailure) {
        try {
            return task.get();
        } catch (RuntimeException | AssertionError e) {
            // The message is the throwable's toString, such as "java.lang.IllegalStateException:
            // detached".
            return onFailure.apply(String.valueOf(e));
        }
    }
}
