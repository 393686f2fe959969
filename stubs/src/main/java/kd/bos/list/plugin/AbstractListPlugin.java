// Stand-in for the host platform's API (kd.bos): not the platform itself, only the members this app calls, working in memory.
package kd.bos.list.plugin;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.mvc.list.ListView;

/** A list plug-in: the host hands it its view, then calls the list's events. */
public abstract class AbstractListPlugin {
    private ListView view;

    public void setView(ListView view) {
        this.view = view;
    }

    public ListView getView() {
        return view;
    }

    public ListSelectedRowCollection getSelectedRows() {
        return view.getSelectedRows();
    }

    public void setFilter(SetFilterEvent e) {
    }

    public void filterContainerInit(FilterContainerInitArgs args) {
    }

    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    }
}
