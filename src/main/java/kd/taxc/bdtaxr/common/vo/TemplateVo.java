package kd.taxc.bdtaxr.common.vo;

/**
 * 申报表模板
 */
public class TemplateVo {
}
