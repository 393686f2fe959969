/*
 * Lists declaration message types; DECLARE is the only one defined.
 */
package kd.taxc.bdtaxr.common.mq;

/**
 * 申报消息的类型
 */
public enum DeclareMQType {
    DECLARE
}
