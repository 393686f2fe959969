// Stand-in for the host platform's API (kd.bos): not the platform itself, only the members this app calls, working in memory.
package kd.bos.dataentity.serialization;

import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;

import kd.bos.dataentity.metadata.IDataEntityType;

/**
 * Reads a map that carries "_Type_" into the class of the known type of that name (a type of
 * OrmUtils); nested objects follow the fields' declared types, property names in any case.
 */
public class DcJsonSerializer {
    private static final ObjectMapper MAPPER = JsonMapper.builder()
            .configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true)
            .visibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
            .build();
    private final List<IDataEntityType> types;

    public DcJsonSerializer(List<IDataEntityType> types) {
        this.types = types;
    }

    public Object deserializeFromMap(Map<String, Object> map, IDataEntityType type) {
        String name = type != null ? type.getName() : String.valueOf(map.get("_Type_"));
        IDataEntityType known = types.stream()
                .filter(t -> t.getName().equals(name) || t.getName().endsWith("." + name))
                .findFirst().orElseThrow(() -> new IllegalArgumentException("unknown type " + name));
        try {
            return MAPPER.convertValue(map, Class.forName(known.getName()));
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
