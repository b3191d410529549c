/*
 * At each post, calls every registered object's public @SubscribeEvent method whose one parameter
 * accepts the event.
 */
package net.minecraftforge.eventbus.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for Forge's event bus: delivers a posted event to the listeners registered for its type. */
public class EventBus {

    private final List<Object> listeners = new CopyOnWriteArrayList<Object>();

    /** Registers the object's {@link SubscribeEvent} methods. */
    public void register(Object listener) {
        listeners.add(listener);
    }

    public void post(Object event) {
        for (Object listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(SubscribeEvent.class) && method.getParameterTypes().length == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        throw new IllegalStateException("A listener failed on " + event, e);
                    }
                }
            }
        }
    }
}
