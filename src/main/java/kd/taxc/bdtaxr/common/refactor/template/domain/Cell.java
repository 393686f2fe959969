package kd.taxc.bdtaxr.common.refactor.template.domain;

/**
 * 模板单元格
 */
public class Cell {
}
