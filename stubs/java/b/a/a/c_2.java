// Stands in for the event bus the player (com.zt.player) uses under obfuscated names: a() the default
// bus, a(o) is-registered, a(o, name, type) subscribe o's public method `name(type)`, b(o) unsubscribe,
// c(event) post. An event goes, on the poster's thread, to the subscribers of its class and supertypes.
package b.a.a;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class c_2 {

    private static final c_2 defaultBus = new c_2();

    private final List<Object[]> subscriptions = new ArrayList<Object[]>(); // {subscriber, Method, event type}

    public static c_2 a() {
        return defaultBus;
    }

    public synchronized boolean a(Object subscriber) {
        for (Object[] s : subscriptions)
            if (s[0] == subscriber)
                return true;
        return false;
    }

    public synchronized void a(Object subscriber, String methodName, Class<?> eventType) {
        for (Object[] s : subscriptions)
            if (s[0] == subscriber && s[2] == eventType)
                throw new IllegalStateException(subscriber.getClass() + " already registered for " + eventType);
        try {
            subscriptions.add(new Object[]{subscriber, subscriber.getClass().getMethod(methodName, eventType), eventType});
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("no public " + methodName + "(" + eventType.getName() + ") in " + subscriber.getClass(), e);
        }
    }

    public synchronized void b(Object subscriber) {
        for (int i = subscriptions.size() - 1; i >= 0; i--)
            if (subscriptions.get(i)[0] == subscriber)
                subscriptions.remove(i);
    }

    public void c(Object event) {
        List<Object[]> targets = new ArrayList<Object[]>();
        synchronized (this) {
            for (Object[] s : subscriptions)
                if (((Class<?>) s[2]).isInstance(event))
                    targets.add(s);
        }
        for (Object[] s : targets) {
            try {
                ((Method) s[1]).invoke(s[0], event);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException("event " + event.getClass().getName() + " failed in " + s[0].getClass(), e.getCause());
            }
        }
    }
}
