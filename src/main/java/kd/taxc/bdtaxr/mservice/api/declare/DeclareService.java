package kd.taxc.bdtaxr.mservice.api.declare;

/**
 * 税金申报微服务：JSON 入参，JSON 出参
 */
public interface DeclareService {

    /** 申报表已保存的数据 */
    String queryData(String declareModelJson);

    /** 生成（或更新）申报表 */
    String generateSbb(String declareRequestJson);

    /** 清空申报表数据与风险，回到编辑状态 */
    void resetBySbbId(String declareModelJson);
}
