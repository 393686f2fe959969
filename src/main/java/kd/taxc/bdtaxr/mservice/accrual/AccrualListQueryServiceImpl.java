package kd.taxc.bdtaxr.mservice.accrual;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.taxc.bdtaxr.business.accrual.AccrualListingService;
import kd.taxc.bdtaxr.common.vo.EngineResponse;
import kd.taxc.bdtaxr.mservice.api.accrual.AccrualListQueryService;

/**
 * Every call goes to the single AccrualListingService built in the constructor. This layer only
 * adds logging and, for updateToDBByCondition, turns exceptions into a JSON response.
 */
public class AccrualListQueryServiceImpl implements AccrualListQueryService {

    /**
     * A logger object for logging events and messages.
     */

    private static final Log LOGGER = LogFactory.getLog(AccrualListQueryServiceImpl.class);

    /**
     * Constructor for this class. It initializes an instance of the accrualListingService class.
     */
    public AccrualListQueryServiceImpl() {

        // Instantiate the AccrualListingService class to be used in queries
        accrualListingService = new AccrualListingService();
    }

    /**
     * This method is responsible for querying the accrual list by
     * taking orgList, categoryList, and accrualDate as parameters and returning a List of Maps.
     *
     * @param orgList   List of orgs
     * @param categoryList List of categories
     * @param accrualDate Date of accrual
     * @return List of query results as Maps
     */
    @Override
    public List<Map<String, Object>> query(List<Long> orgList, List<String> categoryList, Date accrualDate) {

        // Log input values
        LOGGER.info("AccrualListQueryServiceImpl-query 请求参数：orgList:{},baseTaxIds:{},accrualDate:{}",
                orgList.size(),categoryList.size(),accrualDate);
        // Call the query method in the accrualListingService class
        List<Map<String, Object>> result = accrualListingService.query(orgList, categoryList, accrualDate);
        // Log returned result size
        LOGGER.info("AccrualListQueryServiceImpl-query 结果：{}",result.size());
        // Return the result
        return result;
    }

    @Override
    public List<Map<String, Object>> queryTaxableList(List<Map<String, Object>> categoryOrgList, Date accrualDate) {
        // Only the list sizes are logged, not their contents. A null categoryOrgList throws
        // NullPointerException here, before the service is reached.
        LOGGER.info("AccrualListQueryServiceImpl-query 请求参数：categoryOrgList:{},accrualDate:{}",
                categoryOrgList.size(),accrualDate);
        List<Map<String, Object>> result = accrualListingService.queryTaxableList(categoryOrgList, accrualDate);
        // A null result from the service would throw here, because size() is called on it.
        LOGGER.info("AccrualListQueryServiceImpl-query 结果：{}",result.size());
        return result;
    }

    @Override
    public void updateAccrualListToDB() {
        // Unlike updateToDBByCondition, exceptions from this update reach the caller unchanged.
        accrualListingService.updateAccrualListToDB();
    }

    /**
     * Failures are returned, not thrown: the caller always gets a serialized EngineResponse and
     * must check its success flag.
     */
    @Override
    public String updateToDBByCondition(Date declareDate, List<Long> orgList, List<String> sbbCategories) {
        // This object is only used on the failure path. Success serializes a separate object from
        // EngineResponse.success.
        EngineResponse engineResponse = new EngineResponse();
        try {
            accrualListingService.updateAccrualListToDB(declareDate, orgList, sbbCategories);
            return SerializationUtils.toJsonString(EngineResponse.success("success", null));
        }catch (Exception e){
            LOGGER.error("yjtqd updateToDBByCondition Error!", e);
            // 设置错误标志
            engineResponse.setSuccess(Boolean.FALSE);
            // 设置错误信息
            engineResponse.setMessage(e.getMessage());
            return SerializationUtils.toJsonString(engineResponse);
        }


    }

    // Declare an instance of the AccrualListingService class
    private AccrualListingService accrualListingService;
}
