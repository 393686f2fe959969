// Stand-in for the host platform's API (kd.bos): not the platform itself, only the members this app calls, working in memory.
package kd.bos.form.events;

/** A click on a link of a control, its source. */
public class HyperLinkClickEvent {
    private final Object source;

    public HyperLinkClickEvent(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }
}
