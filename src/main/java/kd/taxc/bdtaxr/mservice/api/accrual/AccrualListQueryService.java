package kd.taxc.bdtaxr.mservice.api.accrual;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * This interface defines the contract for classes that implement the ability to query
 * Accrual List data. It has a well-known SERVICE_NAME and a well-known METHOD_NAME.
 */
public interface AccrualListQueryService {

    /**
     * Service name used to identify the implementing service when registering or discovering services.
     */
    public static final String SERVICE_NAME = "AccrualListQueryService";

    /**
     * Method name used to identify the implementing service's `query` method when registering or discovering services.
     */
    public static final String METHOD_NAME = "query";

    /**
     * This method returns a list of maps containing Accrual List data based on the specified parameters.
     *
     * @param orgList   List of organization IDs to filter the results by.
     * @param baseTaxIds  List of taxes to filter the results by.
     * @param accrualDate Date used to filter the results by.
     * @return A list of maps containing Accrual List data that matches the specified parameters.
     */
    List<Map<String, Object>> query(List<Long> orgList, List<String> baseTaxIds, Date accrualDate);

    /**
     * Returns list rows for the given category/org entries as of accrualDate. The implementation
     * calls categoryOrgList.size(), so the list must not be null.
     */
    List<Map<String, Object>> queryTaxableList(List<Map<String, Object>> categoryOrgList, Date accrualDate);

    /**
     * Refreshes the stored accrual list with no filter. The implementation lets failures propagate
     * as exceptions.
     */
    void updateAccrualListToDB();

    /**
     * Reports failure through the returned JSON EngineResponse, not by throwing. The three filters
     * are passed unchanged to AccrualListingService.
     */
    String updateToDBByCondition(Date declareDate, List<Long> orgList, List<String> sbbCategories);
}
