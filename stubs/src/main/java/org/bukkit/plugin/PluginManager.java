// Stand-in for the Bukkit API of a Minecraft server: only what the plug-in calls.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

/** Hands each event to every @EventHandler method that takes it, in EventPriority order. */
public class PluginManager {

    private record Handler(EventPriority priority, boolean ignoreCancelled, Listener listener, Method method) {}

    private final Logger logger;
    private final List<Handler> handlers = new ArrayList<>();

    public PluginManager(Logger logger) { this.logger = logger; }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are found here, so a non-public @EventHandler method is never
        // registered; Bukkit also registers declared non-public ones.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1 && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new Handler(annotation.priority(), annotation.ignoreCancelled(), listener, method));
            }
        }
        handlers.sort(Comparator.comparing(Handler::priority));
    }

    public void callEvent(Event event) {
        for (Handler handler : List.copyOf(handlers)) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)) continue;
            if (handler.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException e) {
                logger.log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName() + " to " + handler.listener().getClass().getName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
