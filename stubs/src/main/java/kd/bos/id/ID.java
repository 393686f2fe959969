// Stand-in for the host platform's API (kd.bos): not the platform itself, only the members this app calls, working in memory.
package kd.bos.id;

import java.util.concurrent.atomic.AtomicLong;

/** Hands out new long ids, rising from a time-based seed. */
public final class ID {
    private static final AtomicLong NEXT = new AtomicLong(System.currentTimeMillis() << 8);

    private ID() {
    }

    public static long genLongId() {
        return NEXT.incrementAndGet();
    }
}
