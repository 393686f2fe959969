package kd.taxc.bdtaxr.example;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Does the host's part once: loads a data file into the stand-in (SQL per route, entity rows), calls
 * one service of the app through the dispatch, and prints its answer and the entities' rows after.
 * Arguments: data file, service name, method, then the method's arguments (JSON or plain text, or
 * "@file" for the text of a file).
 */
public class ExampleRun {

    public static void main(String[] args) throws Exception {
        Map<String, Object> data = new ObjectMapper().readValue(new File(args[0]), Map.class);
        Map<String, List<String>> sql = (Map<String, List<String>>) data.getOrDefault("sql", Map.of());
        sql.forEach((route, statements) -> statements.forEach(s -> DB.execute(DBRoute.of(route), s, null)));
        Map<String, List<Map<String, Object>>> entities = (Map<String, List<Map<String, Object>>>) data.getOrDefault("entities", Map.of());
        entities.forEach((entity, rows) -> {
            List<DynamicObject> objects = new ArrayList<>();
            rows.forEach(row -> objects.add(toRow(BusinessDataServiceHelper.newDynamicObject(entity), row)));
            SaveServiceHelper.save(objects.toArray(new DynamicObject[0]));
        });
        Object[] arguments = Arrays.copyOfRange(args, 3, args.length);
        for (int i = 0; i < arguments.length; i++) {
            String arg = (String) arguments[i];
            arguments[i] = arg.startsWith("@") ? Files.readString(Path.of(arg.substring(1))) : arg;
        }
        Object answer = DispatchServiceHelper.invokeBizService("taxc", "bdtaxr", args[1], args[2], arguments);
        System.out.println("answer: " + (answer instanceof String ? answer : SerializationUtils.toJsonString(answer)));
        entities.keySet().forEach(entity -> QueryServiceHelper.query(entity, "", null).forEach(row -> System.out.println(row)));
    }

    /** A nested object is a referenced row, a list of objects an entry. */
    private static DynamicObject toRow(DynamicObject target, Map<String, Object> row) {
        row.forEach((key, value) -> {
            if (value instanceof Map) {
                value = toRow(new DynamicObject(new DynamicObjectType(key)), (Map<String, Object>) value);
            } else if (value instanceof List) {
                DynamicObjectCollection entry = target.getDynamicObjectCollection(key);
                ((List<Map<String, Object>>) value).forEach(e -> toRow(entry.addNew(), e));
                return;
            }
            target.set(key, value);
        });
        return target;
    }
}
