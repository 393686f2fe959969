/*
 * Creates payment records in t_bdtaxr_pay_record from declaration rows in t_tctb_declare_main that
 * no record references yet, but only when both declaration tables exist. Paid rows get status "1"
 * and declared but unpaid rows get status "2". VAT-type declarations get one record per row of
 * t_tctb_declare_entry, and every other type gets one record per main row. Each record's deadline
 * comes from the tax calendar: the organisation's register address picks a region, and the month
 * after the period end picks the calendar column. Any exception is caught and returned as a failed
 * result carrying the stack trace text.
 */
package kd.taxc.bdtaxr.mservice.upgradeservice;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.constant.TemplateTypeConstant;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.db.DBUtils;

/**
 * 缓缴申请表数据升级
 *
 */
public class DeferPayApplyUpgradeService implements IUpgradeService {

    /**
     * Keys 1 to 12 are month numbers from DateUtils.getMonthOfDate, and each value names the
     * calendar entry column that is read as "entryentity.<name>" when that month's deadline is
     * needed.
     */
    private static final Map<Integer, String> monthMap = new HashMap<Integer, String>() {{
        put(1, "january");
        put(2, "february");
        put(3, "march");
        put(4, "april");
        put(5, "may");
        put(6, "june");
        put(7, "july");
        put(8, "august");
        put(9, "september");
        put(10, "october");
        put(11, "november");
        put(12, "december");
    }};

    /**
     * The result starts as successful with the "upgraded" message. It switches to a "no upgrade
     * needed" message when a table is absent, or to failure with the stack trace when update() or
     * a lookup throws.
     */
    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        boolean success = true;
        String log = ResManager.loadKDString("缓缴申请数据升级成功", "DeferPayApplyUpgradeService_0", "taxc-bdtaxr-mservice");
        String info = log;
        try {
            //判断是否需要执行该升级服务
            boolean exitsSbbTable = DB.exitsTable(DBRoute.of("taxc"), "t_tctb_declare_main");
            boolean exitsSbbEntryTable = DB.exitsTable(DBRoute.of("taxc"), "t_tctb_declare_entry");
            // update() reads both the main and the entry table, so it only runs when both are
            // present.
            if (exitsSbbTable && exitsSbbEntryTable) {
                update();//执行升级
            } else {
                log = ResManager.loadKDString("无需升级缓缴申请数据", "DeferPayApplyUpgradeService_1", "taxc-bdtaxr-mservice");
                info = log;

            }
        } catch (Exception e) {
            // Log and error info both receive the same trace text, so the failure reason is
            // visible in either field.
            success = false;
            log = getStackTraceMessage(e);
            info = log;
        }
        result.setLog(log);
        result.setSuccess(success);
        result.setEl("");
        result.setErrorInfo(info);

        return result;
    }

    /**
     * Runs two passes with different inserts, paid rows first and then declared-unpaid rows. Each
     * query skips main rows whose fid already appears as fsbbid, so rows handled on an earlier run
     * are not inserted again.
     */
    private void update() {
        String insertSql1 = "INSERT INTO t_bdtaxr_pay_record(fid, fyjje, fjkbl, fpaystatus, fdeadline, fsjje, fsyqjje, fpayer, fpaydate, fsbbid, fhjsqid, " +
                "fsbbentryid) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        //查询申报报文表
        String querySql1 = "select fid,fbqybtse,fpayer,fpaydate,fskssqz,forgid,fnsrtype,ftaxlimit from t_tctb_declare_main where fpaystatus='paid' and fid not in (" +
                "select fsbbid from t_bdtaxr_pay_record)";
        //已支付
        List<Map<String, Object>> sbbList1 = DBUtils.query(querySql1);
        if (sbbList1 != null && sbbList1.size() > 0) {
            List<Object[]> paramList = new ArrayList<>(sbbList1.size());
            for (Map<String, Object> sbb : sbbList1) {
                String fnsrtype = (String) sbb.get("FNSRTYPE");
                // The second argument is null, so a "zzsybnsr" type always resolves to VAT here
                // and never to surcharges.
                String taxType = getTaxType(fnsrtype, null);
                Object fid = sbb.get("FID");
                Object fbqybtse = sbb.get("FBQYBTSE");
                Object fpayer = sbb.get("FPAYER");
                Object fpaydate = sbb.get("FPAYDATE");
                Date fskssqz = (Date) sbb.get("FSKSSQZ");
                Object forgid = sbb.get("FORGID");
                String ftaxlimit = (String) sbb.get("FTAXLIMIT");
                // The deadline is null when the organisation has no usable register address or the
                // calendar has no match, and it is inserted as null.
                Date taxCalenderDate = getTaxCalenderDate(forgid, fskssqz, taxType, ftaxlimit);
                // VAT is compared with the same localized string that getTaxType returns, so the
                // two must use the same resource key.
                if (ResManager.loadKDString("增值税", "DeferPayApplyUpgradeService_2", "taxc-bdtaxr-mservice").equals(taxType)) {
                    String queryEntry = "select fentryid,fbqdybtse from t_tctb_declare_entry where fid=" + fid;
                    List<Map<String, Object>> entry = DBUtils.query(queryEntry);
                    if (entry != null && entry.size() > 0) {
                        for (Map<String, Object> e : entry) {
                            Object fentryid = e.get("FENTRYID");
                            Object fbqdybtse = e.get("FBQDYBTSE");
                            // For a paid entry, the entry amount fills both fyjje and fsjje, and
                            // fsyqjje is 0. Each record gets its own id from DBUtils.getLongId and
                            // points back through fsbbid and fsbbentryid.
                            paramList.add(new Object[]{DBUtils.getLongId("t_bdtaxr_pay_record"), fbqdybtse, 1, "1", taxCalenderDate, fbqdybtse, 0, fpayer, fpaydate, fid, 0, fentryid});
                        }
                        continue;
                    }
                    // A VAT declaration with no entry rows falls back to the main-row amount, with
                    // fsbbentryid set to 0.
                    paramList.add(new Object[]{DBUtils.getLongId("t_bdtaxr_pay_record"), fbqybtse, 1, "1", taxCalenderDate, fbqybtse, 0, fpayer, fpaydate, fid, 0, 0});
                    continue;
                }
                paramList.add(new Object[]{DBUtils.getLongId("t_bdtaxr_pay_record"), fbqybtse, 1, "1", taxCalenderDate, fbqybtse, 0, fpayer, fpaydate, fid, 0, 0});
            }
            // All paid records are written in one batch after the loop.
            DBUtils.executeBatch(insertSql1, paramList);
        }

        // Unpaid records have no payer or pay-date columns, so this insert has ten parameters
        // instead of twelve.
        String insertSql2 = "INSERT INTO t_bdtaxr_pay_record(fid, fyjje, fjkbl, fpaystatus, fdeadline, fsjje, fsyqjje, fsbbid, fhjsqid, " +
                "fsbbentryid) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        //查询申报报文表
        String querySql2 = "select fid,fbqybtse,fskssqz,forgid,fnsrtype,ftaxlimit from t_tctb_declare_main where fpaystatus='unpaid' and fdeclarestatus='declared' and fid not in (" +
                "select fsbbid from t_bdtaxr_pay_record)";
        //已申报未支付
        List<Map<String, Object>> sbbList2 = DBUtils.query(querySql2);
        if (sbbList2 != null && sbbList2.size() > 0) {
            List<Object[]> paramList = new ArrayList<>(sbbList2.size());
            for (Map<String, Object> sbb : sbbList2) {
                String fnsrtype = (String) sbb.get("FNSRTYPE");
                String taxType = getTaxType(fnsrtype, null);
                Object fid = sbb.get("FID");
                Object fbqybtse = sbb.get("FBQYBTSE");
                Date fskssqz = (Date) sbb.get("FSKSSQZ");
                Long forgid = (Long) sbb.get("FORGID");
                String ftaxlimit = (String) sbb.get("FTAXLIMIT");
                Date taxCalenderDate = getTaxCalenderDate(forgid, fskssqz, taxType, ftaxlimit);
                if (ResManager.loadKDString("增值税", "DeferPayApplyUpgradeService_2", "taxc-bdtaxr-mservice").equals(taxType)) {
                    String queryEntry = "select fentryid,fbqdybtse from t_tctb_declare_entry where fid=" + fid;
                    List<Map<String, Object>> entry = DBUtils.query(queryEntry);
                    if (entry != null && entry.size() > 0) {
                        for (Map<String, Object> e : entry) {
                            Object fentryid = e.get("FENTRYID");
                            Object fbqdybtse = e.get("FBQDYBTSE");
                            // For an unpaid entry, the amount fills fyjje and fsyqjje, and fsjje
                            // is 0, the reverse of the paid pass.
                            paramList.add(new Object[]{DBUtils.getLongId("t_bdtaxr_pay_record"), fbqdybtse, 1, "2", taxCalenderDate, 0, fbqdybtse, fid, 0, fentryid});
                        }
                        continue;
                    }
                    paramList.add(new Object[]{DBUtils.getLongId("t_bdtaxr_pay_record"), fbqybtse, 1, "2", taxCalenderDate, 0, fbqybtse, fid, 0, 0});
                    continue;
                }
                paramList.add(new Object[]{DBUtils.getLongId("t_bdtaxr_pay_record"), fbqybtse, 1, "2", taxCalenderDate, 0, fbqybtse, fid, 0, 0});
            }
            // All unpaid records are written in one batch.
            DBUtils.executeBatch(insertSql2, paramList);
        }
    }

    /**
     * Looks up the organisation's register address from the first t_tctb_tax_main row and returns
     * null if the address is missing, blank or 0. A non-numeric address makes Long.parseLong
     * throw, and the whole upgrade is then reported as failed.
     */
    private Date getTaxCalenderDate(Object orgId, Date skssqz, String taxtype, String taxlimit) {
        List<Map<String, Object>> taxMain = DBUtils.query("select fregisteraddress from t_tctb_tax_main where forgid=" + orgId);
        if (taxMain != null && taxMain.size() > 0) {
            String registerAddressStr = (String) taxMain.get(0).get("FREGISTERADDRESS");
            if (registerAddressStr != null && StringUtils.isNotBlank(registerAddressStr)) {
                long registerAddress = Long.parseLong(registerAddressStr);
                if (registerAddress != 0) {//纳税人有注册地址
                    // If any calendar entry names the address as a city or a province, the address
                    // is used directly and its result is returned even when it is null.
                    List<Map<String, Object>> calEntry = DBUtils.query("select fid from t_tpo_tax_calendar_entry where fcity=? or fprovinces=?", new Object[]{registerAddress, registerAddress});
                    if (calEntry != null && calEntry.size() > 0) {
                        return getTaxCalenderDate(skssqz, registerAddress, taxtype, taxlimit);
                    } else {
                        // Otherwise the address is looked up as an administrative division in the
                        // "sys" route to climb to its parent region.
                        List<Map<String, Object>> admindivision = DBUtils.query("sys", "select FPARENTID from t_bd_admindivision where fid=" + registerAddress);
                        Date taxCalenderDate = null;
                        if (admindivision != null && admindivision.size() > 0) {
                            long parent = (Long) admindivision.get(0).get("FPARENTID");
                            // A parent of 0 means there is no higher region, so the result stays
                            // null.
                            if (parent != 0) {
                                taxCalenderDate = getTaxCalenderDate(skssqz, parent, taxtype, taxlimit);
                                // The grandparent region is tried only when the parent gave no
                                // date, so at most two levels are climbed.
                                if (taxCalenderDate == null) {
                                    admindivision = DBUtils.query("sys", "select FPARENTID from t_bd_admindivision where fid=" + parent);
                                    if (admindivision != null && admindivision.size() > 0) {
                                        parent = (Long) admindivision.get(0).get("FPARENTID");
                                        if (parent != 0) {
                                            taxCalenderDate = getTaxCalenderDate(skssqz, parent, taxtype, taxlimit);
                                        }
                                    }
                                }
                            }
                        }
                        return taxCalenderDate;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Reads one deadline from tpo_tax_calendar for the given region, tax type and period kind,
     * taking the year and month from the period end moved forward one month. For example, a period
     * ending December 31 becomes a January date, so the query filters on the next year and reads
     * the "january" column.
     */
    private Date getTaxCalenderDate(Date skssqz, Object addressId, String taxtype, String taxlimit) {
        Date dqjkqx = null;
        skssqz = DateUtils.addMonth(skssqz, 1);
        int year = DateUtils.getYearOfDate(skssqz);
        int month = DateUtils.getMonthOfDate(skssqz);
        QFilter yearFilter = new QFilter("year", "=", String.valueOf(year));
        QFilter cityFilter = new QFilter("entryentity.city", "=", addressId).or(new QFilter("entryentity.provinces", "=", addressId));
        QFilter taxtypeFilter = null;
        // Tax type names map to calendar codes 1 to 5. A name not listed leaves this filter null.
        if (ResManager.loadKDString("增值税", "DeferPayApplyUpgradeService_2", "taxc-bdtaxr-mservice").equals(taxtype)) {
            taxtypeFilter = new QFilter("entryentity.taxtype", "=", "1");
        } else if (ResManager.loadKDString("企业所得税", "DeferPayApplyUpgradeService_3", "taxc-bdtaxr-mservice").equals(taxtype)) {
            taxtypeFilter = new QFilter("entryentity.taxtype", "=", "2");
        } else if (ResManager.loadKDString("印花税", "DeferPayApplyUpgradeService_4", "taxc-bdtaxr-mservice").equals(taxtype)) {
            taxtypeFilter = new QFilter("entryentity.taxtype", "=", "3");
        } else if (ResManager.loadKDString("房产税", "DeferPayApplyUpgradeService_5", "taxc-bdtaxr-mservice").equals(taxtype)) {
            taxtypeFilter = new QFilter("entryentity.taxtype", "=", "4");
        } else if (ResManager.loadKDString("附加税费", "DeferPayApplyUpgradeService_6", "taxc-bdtaxr-mservice").equals(taxtype)) {
            taxtypeFilter = new QFilter("entryentity.taxtype", "=", "5");
        }
        QFilter methodsFilter = null;
        // The period kind maps month to "2", season to "1" and year to "3".
        if ("month".equals(taxlimit)) {
            methodsFilter = new QFilter("entryentity.methods", "=", "2");
        } else if ("season".equals(taxlimit)) {
            methodsFilter = new QFilter("entryentity.methods", "=", "1");
        } else if ("year".equals(taxlimit)) {
            methodsFilter = new QFilter("entryentity.methods", "=", "3");
        }
        // queryOne returns a single row, so if several entries match, only one of them supplies
        // the date.
        DynamicObject taxCal = QueryServiceHelper.queryOne("tpo_tax_calendar", "entryentity." + monthMap.get(month) + " as date", new QFilter[]{yearFilter, cityFilter, taxtypeFilter, methodsFilter});
        if (taxCal != null) {
            String date = taxCal.getString("date");
            // The placeholder "——" and blank cells mean the calendar gives no deadline, so the
            // method returns null.
            if (!"——".equals(date) && StringUtils.isNotBlank(date)) {
                // Every non-digit becomes "-", and the first two numbers are read as month and
                // day. For example, "3月15日" becomes "3-15-" and splits into ["3", "15"], giving
                // month index 2 and day 15.
                String s = date.replaceAll("\\D", "-");
                String[] split = s.split("-");
                //按日历中的月、日设置缴款期限
                Calendar instance = Calendar.getInstance();
                // The year and time of day come from the shifted period-end date, and only the
                // month and day are replaced.
                instance.setTime(skssqz);
                instance.set(Calendar.MONTH, Integer.parseInt(split[0]) - 1);
                instance.set(Calendar.DAY_OF_MONTH, Integer.parseInt(split[1]));
                dqjkqx = instance.getTime();
            }
        }
        return dqjkqx;
    }

    /**
     * Maps a taxpayer type code to a localized tax type name. "zzsybnsr" gives VAT when taxtype is
     * null or "1", surcharges for "2", and null otherwise. Other codes starting with "zzs" give
     * VAT, and codes starting with "qysds" give enterprise income tax. Any remaining code is
     * looked up in TemplateTypeConstant's map, with "" when it is absent, and a null code gives
     * null.
     */
    private String getTaxType(String type, String taxtype) {
        String taxType = null;
        if (type != null) {
            if ("zzsybnsr".equals(type)) {
                if (taxtype == null || "1".equals(taxtype)) {
                    taxType = ResManager.loadKDString("增值税", "DeferPayApplyUpgradeService_2", "taxc-bdtaxr-mservice");
                } else if ("2".equals(taxtype)) {
                    taxType = ResManager.loadKDString("附加税费", "DeferPayApplyUpgradeService_6", "taxc-bdtaxr-mservice");
                }
            } else if (type.startsWith("zzs")) {
                taxType = ResManager.loadKDString("增值税", "DeferPayApplyUpgradeService_2", "taxc-bdtaxr-mservice");
            } else if (type.startsWith("qysds")) {
                taxType = ResManager.loadKDString("企业所得税", "DeferPayApplyUpgradeService_3", "taxc-bdtaxr-mservice");
            } else {
                taxType = TemplateTypeConstant.getNsrtypemap().getOrDefault(type, "");
            }
        }
        return taxType;
    }

    /**
     * The exception, with its type and message, and then its stack frames, one per line.
     */
    private String getStackTraceMessage(Exception e) {
        StringBuilder sb = new StringBuilder().append(e).append('\n');
        StackTraceElement[] stackArray = e.getStackTrace();

        for (int i = 0; i < stackArray.length; ++i) {
            StackTraceElement element = stackArray[i];
            sb.append(element).append('\n');
        }
        return sb.toString();
    }
}
