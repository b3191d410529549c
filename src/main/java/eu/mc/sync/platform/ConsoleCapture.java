package eu.mc.sync.platform;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Records what a console command reports, while the console still gets it. Like the command catalogue, it is
 * compiled against no game class: the command source's with-another-receiver method is found by its shape.
 */
public final class ConsoleCapture {

    private final List<String> lines = new ArrayList<String>();
    private final Object source;

    private ConsoleCapture(Object source, final Object receiver) {
        Method with = withReceiver(source, receiver);
        final Class<?> type = with.getParameterTypes()[0];
        Object recorder = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                for (Object arg : args == null ? new Object[0] : args) {
                    record(arg);
                }
                try {
                    return method.invoke(receiver, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        });
        try {
            this.source = with.invoke(source, recorder);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("The command source cannot be copied: " + e, e);
        }
    }

    /** A capture of what is sent to a copy of {@code source} that still reports to {@code receiver}. */
    public static ConsoleCapture around(Object source, Object receiver) {
        return new ConsoleCapture(source, receiver);
    }

    /** The copy of the command source to run the command as. */
    public Object source() {
        return source;
    }

    /** The recorded messages, one a line. */
    public String output() {
        StringBuilder output = new StringBuilder();
        for (String line : lines) {
            output.append(output.length() == 0 ? "" : "\n").append(line);
        }
        return output.toString();
    }

    /** Records the text of a message: any argument with a {@code getString()}. */
    private void record(Object arg) {
        if (arg == null) {
            return;
        }
        try {
            lines.add(String.valueOf(arg.getClass().getMethod("getString").invoke(arg)));
        } catch (NoSuchMethodException notAMessage) {
            // a sender id or a flag, not text
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("A message cannot be read: " + e, e);
        }
    }

    /** The source's method that takes one interface that {@code receiver} implements and returns the source's type. */
    private static Method withReceiver(Object source, Object receiver) {
        for (Method method : source.getClass().getMethods()) {
            Class<?>[] parameters = method.getParameterTypes();
            if (parameters.length == 1 && parameters[0].isInterface() && parameters[0].isInstance(receiver)
                    && method.getReturnType() == source.getClass()) {
                return method;
            }
        }
        throw new IllegalStateException("No way to copy " + source.getClass().getName() + " with another receiver");
    }
}
