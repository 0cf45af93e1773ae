/*
 * Keeps one shared list of subscriber objects and passes each posted event to their annotated
 * methods by reflection. register and unregister change the list under the instance lock; post
 * only queues delivery on MainThreadExecutor, so it returns before any handler runs.
 */
package config;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import app.util.MainThreadExecutor;
import bus.Subscribe;

/**
 * The app's event bus: screens register while they show, and each posted event reaches, on the
 * main thread, every registered {@link Subscribe} method whose one parameter takes it (e.g. the
 * equalizer's EqualizerState.StateChange).
 */
public final class ConfigManager {

    private static final ConfigManager INSTANCE = new ConfigManager();

    private final List<Object> subscribers = new ArrayList<>();

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(final Object event) {
        MainThreadExecutor.getInstance().post(() -> deliver(event));
    }

    private void deliver(Object event) {
        List<Object> targets;
        synchronized (this) {
            // A copy taken under the lock lets handlers register or unregister during delivery,
            // and the lock is not held while they run.
            targets = new ArrayList<>(subscribers);
        }
        for (Object target : targets) {
            // getMethods lists only public methods, inherited ones included, so a non-public
            // annotated method is never called.
            for (Method method : target.getClass().getMethods()) {
                // isInstance also matches subclasses, so a method taking a supertype of the event
                // receives it too.
                if (method.isAnnotationPresent(Subscribe.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(target, event);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        // Wrapping a handler's exception rethrows it, which ends delivery to the
                        // remaining subscribers.
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }
}
