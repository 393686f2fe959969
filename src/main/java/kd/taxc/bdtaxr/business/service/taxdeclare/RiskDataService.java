package kd.taxc.bdtaxr.business.service.taxdeclare;

import java.util.Date;
import java.util.List;
import java.util.Map;

import com.alibaba.dubbo.common.extension.SPI;

/**
 * 税务风险结果
 */
@SPI
public interface RiskDataService {

    /** 税种在时间段内生成的风险结果 */
    List<Map<String, String>> queryTctrcResultByTax(String tax, Date startTime, Date endTime);
}
