// Stand-in for the host platform's API (kd.bos): not the platform itself, only the members this app calls, working in memory.
package kd.bos.mq;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Message publishing, kept in memory per queue. */
public final class MessagePublisher {
    private static final Map<String, List<Object>> QUEUES = new ConcurrentHashMap<>();

    private MessagePublisher() {
    }

    public static void publish(String queue, Object message) {
        QUEUES.computeIfAbsent(queue, k -> new CopyOnWriteArrayList<>()).add(message);
    }

    public static List<Object> getMessages(String queue) {
        return QUEUES.getOrDefault(queue, List.of());
    }
}
