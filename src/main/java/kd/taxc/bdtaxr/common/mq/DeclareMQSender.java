/*
 * Publishes a map that describes a declaration change to the taxable list queue.
 */
package kd.taxc.bdtaxr.common.mq;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MessagePublisher;

/**
 * 申报表变化的消息，应税清单据此更新
 */
public class DeclareMQSender {

    public static final String TAXABLE_LIST_QUEUE = "taxc.bdtaxr.taxablelist";

    public static void sendTaxableListMQ(DynamicObject declare, Date skssqq, Date skssqz, String type, String event) {
        Map<String, Object> message = new HashMap<>();
        message.put("id", declare.getLong("id"));
        message.put("org", declare.getLong("org"));
        // Two type keys are sent: sbbtype is the header's own type, and type is the caller's
        // message type argument.
        message.put("sbbtype", declare.getString("type"));
        // The period dates come from the arguments, not the header, so the caller chooses which
        // period is announced.
        message.put("skssqq", skssqq);
        message.put("skssqz", skssqz);
        message.put("type", type);
        message.put("event", event);
        MessagePublisher.publish(TAXABLE_LIST_QUEUE, message);
    }
}
