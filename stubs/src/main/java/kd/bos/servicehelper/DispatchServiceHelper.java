// Stand-in for the host platform's API (kd.bos): not the platform itself, only the members this app calls, working in memory.
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.apache.commons.lang3.ClassUtils;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Calls a micro-service of an app through kd.&lt;cloud&gt;.&lt;app&gt;.servicehelper.ServiceFactory. An app that
 * is not on the class path is logged, kept in the list of missed calls, and answers null.
 */
public final class DispatchServiceHelper {
    private static final Log LOG = LogFactory.getLog(DispatchServiceHelper.class);
    private static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private static final List<Object[]> MISSED = new CopyOnWriteArrayList<>();

    private DispatchServiceHelper() {
    }

    /** The calls to absent apps: cloud, app, service, method and the arguments. */
    public static List<Object[]> getMissedCalls() {
        return MISSED;
    }

    @SuppressWarnings("unchecked")
    public static <T> T invokeBizService(String cloud, String app, String service, String method, Object... args) {
        Object target;
        try {
            Class<?> factory = Class.forName("kd." + cloud + "." + app + ".servicehelper.ServiceFactory");
            target = factory.getMethod("getService", String.class).invoke(null, service);
        } catch (ClassNotFoundException e) {
            LOG.info("app not deployed: " + cloud + "." + app + " " + service + "." + method);
            MISSED.add(new Object[]{cloud, app, service, method, args});
            return null;
        } catch (ReflectiveOperationException e) {
            throw unwrap(e);
        }
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                Object[] converted = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    converted[i] = convert(args[i], m.getParameterTypes()[i], m.getGenericParameterTypes()[i]);
                }
                try {
                    return (T) m.invoke(target, converted);
                } catch (ReflectiveOperationException e) {
                    throw unwrap(e);
                }
            }
        }
        throw new IllegalArgumentException("no method " + method + " on " + service);
    }

    private static Object convert(Object arg, Class<?> type, java.lang.reflect.Type generic) {
        if (arg == null || ClassUtils.primitiveToWrapper(type).isInstance(arg)) {
            return arg;
        }
        try {
            return arg instanceof String ? MAPPER.readValue((String) arg, MAPPER.constructType(generic)) : MAPPER.convertValue(arg, MAPPER.constructType(generic));
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot pass " + arg + " as " + generic, e);
        }
    }

    private static RuntimeException unwrap(ReflectiveOperationException e) {
        Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
        return cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
    }
}
