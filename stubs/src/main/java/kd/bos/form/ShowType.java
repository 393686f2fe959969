// Stand-in for the host platform's API (kd.bos): not the platform itself, only the members this app calls, working in memory.
package kd.bos.form;

public enum ShowType {
    MainNewTabPage
}
