/*
 * Lists declaration message events; CANCELAPPLY is the only one defined.
 */
package kd.taxc.bdtaxr.common.mq;

/**
 * 申报消息的事件
 */
public enum DeclareMQEvent {
    CANCELAPPLY
}
