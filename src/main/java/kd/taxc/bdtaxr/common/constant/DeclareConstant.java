package kd.taxc.bdtaxr.common.constant;

/**
 * 申报表常量
 */
public class DeclareConstant {

    /** 申报表头 tcvat_nsrxx 的全部字段 */
    public static final String ENTITY_MAIN_ALL_FIELD_STRING = "id,billno,org,type,skssqq,skssqz,billstatus,declarestatus,paystatus,riskstatus,"
            + "archivestatus,declaretype,paytype,deferpayapply,entryentity,declarer,sbrq,payer,paydate,modifier,modifytime,versiontype,datatype";
}
