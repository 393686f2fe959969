// Stand-in for the host platform's API (kd.bos): not the platform itself, only the members this app calls, working in memory.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

/** An entity type: its name and the properties that whoever sets up host data registers. */
public class DynamicObjectType implements IDataEntityType {
    private final String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
    private LocaleString displayName;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    /** The caption; null for a type that nobody registered. */
    public LocaleString getDisplayName() {
        return displayName;
    }

    /** Set-up of host data: the caption of the entity. */
    public DynamicObjectType setDisplayName(String caption) {
        this.displayName = new LocaleString(caption);
        return this;
    }

    public IDataEntityProperty getProperty(String name) {
        return properties.get(name);
    }

    /** Set-up of host data: declares a typed property. */
    public DynamicObjectType addProperty(IDataEntityProperty property) {
        properties.add(property);
        return this;
    }
}
