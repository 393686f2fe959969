/*
 * Hands out a fresh TaxDeclareSaveCheck on each call, so no instance is shared between callers.
 */
package kd.taxc.bdtaxr.common.refactor.declare.savecheck;

/**
 * 申报表保存前校验的工厂；各申报类型都用通用校验
 */
public class TaxDeclareCheckFactory {

    public static TaxDeclareSaveCheck createHandler(String templateType) {
        return new TaxDeclareSaveCheck();
    }
}
