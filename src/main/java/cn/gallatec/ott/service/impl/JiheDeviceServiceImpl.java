/*
 * Manages imported devices: lookup by code and status, plain updates, resetting a device's user
 * binding, and bulk import from an Excel sheet. Import reads the first sheet from its second row
 * on. It takes the channel from column 0 and the device code from column 1, and gives every device
 * the same insert time, batch string and one-year expiry. Reset finds the device by code and
 * revokes the user's membership through authRepo with a day offset derived from the expiry. Only
 * when both the revoke and the clearing of the uid succeed does it write a log entry.
 */
package cn.gallatec.ott.service.impl;

import cn.gallatec.ott.entity.JiheDevice;
import cn.gallatec.ott.entity.JiheDeviceLog;
import cn.gallatec.ott.repo.AuthRepo;
import cn.gallatec.ott.repository.JiheDeviceLogRepository;
import cn.gallatec.ott.repository.JiheDeviceRepository;
import cn.gallatec.ott.result.ApiCode;
import cn.gallatec.ott.result.ApiResult;
import cn.gallatec.ott.service.JiheDeviceService;
import cn.gallatec.ott.util.BaseConstant;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.util.IOUtils;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JiheDeviceServiceImpl implements JiheDeviceService {
    private static final Logger log = LoggerFactory.getLogger(JiheDeviceServiceImpl.class);
    /**
     * Both extensions are compared case-sensitively with the text from the file name's last dot
     * onward.
     */
    private static final String excel2003L = ".xls";
    private static final String excel2007U = ".xlsx";
    @Autowired
    JiheDeviceRepository jiheDeviceRepository;

    @Autowired
    private AuthRepo authRepo;

    @Autowired
    JiheDeviceLogRepository jiheDeviceLogRepository;

    /**
     * A null code returns null without a query; otherwise the repository result is returned, which
     * may itself be null.
     */
    @Override
    public JiheDevice getByDeviceCodeAndStatus(String deviceCode, int status) {
        if (Objects.isNull(deviceCode)) {
            return null;
        }
        JiheDevice jiheDevice = jiheDeviceRepository.getByDeviceCodeAndStatus(deviceCode, status);
        return jiheDevice;
    }

    /**
     * A null argument gives PARAMETER_ERROR; otherwise the entity returned by the repository is
     * wrapped in an ok result.
     */
    @Override
    public ApiResult update(JiheDevice jiheDevice) {

        if (Objects.isNull(jiheDevice)) {
            return ApiResult.error(ApiCode.PARAMETER_ERROR);
        }
        jiheDevice = jiheDeviceRepository.update(jiheDevice);
        return ApiResult.ok(jiheDevice);
    }

    /**
     * Only the device code of the argument is read. The method returns an error for an unknown
     * code or status 1, and ok with no change for an empty uid.
     */
    @Override
    public ApiResult resetDevice(JiheDevice jiheDevice) {
        log.info("resetDevice jiheDevice: {}", jiheDevice);
        JiheDevice dbJiheDevice = jiheDeviceRepository.getByDeviceCode(jiheDevice.getDeviceCode());
        if(dbJiheDevice == null){
            return ApiResult.error(ApiCode._C_UNKNOWN_ERROR, "没有导入过这个设备");
        }
        // 如果已经作废了
        if(dbJiheDevice.getStatus().intValue() == 1){
            return ApiResult.error(ApiCode._C_UNKNOWN_ERROR, "这个设备已作废");
        }
        // A device that never got a user has no membership to revoke.
        if(dbJiheDevice.getUid()==null || dbJiheDevice.getUid().equals("")){
            return ApiResult.ok( "用户未激活，无需重置");
        }
        long nowTime = new Date().getTime();
        long expireTime = dbJiheDevice.getExpireTime().getTime();
        // Whole days elapsed since expiry, minus 2; integer division truncates toward zero. For
        // example, an expiry 10 days ago gives 10 - 2 = 8, and an expiry 30.5 days ahead gives -30
        // - 2 = -32. The result is sent as addDays.
        long intervalDays = (nowTime-expireTime)/(24 * 60 * 60 * 1000) - 2;
        log.info("intervalDays: {}", intervalDays);
        if(resetOrderAndAuth(dbJiheDevice.getUid(), intervalDays)){
            // The log keeps the uid captured before it is cleared below.
            JiheDeviceLog jiheDeviceLog = new JiheDeviceLog();
            jiheDeviceLog.setDeviceCode(dbJiheDevice.getDeviceCode());
            jiheDeviceLog.setUid(dbJiheDevice.getUid());
            dbJiheDevice.setUid("");
            dbJiheDevice = jiheDeviceRepository.update(dbJiheDevice);
            // The check runs on the entity returned by the update, so if the uid does not come
            // back cleared, no log is saved and the method falls through to the failure result.
            if(dbJiheDevice.getUid()==null || dbJiheDevice.getUid()==""){
                jiheDeviceLogRepository.save(jiheDeviceLog);
                return ApiResult.ok("重置成功");
            }
        }
        return ApiResult.error(ApiCode._C_UNKNOWN_ERROR, "重置失败！");
    }

    /**
     * Builds the request for updateIaasAuth with type "0", the member product id and the day
     * offset as a string. It counts as success only when the call returns exactly 1.
     */
    private boolean resetOrderAndAuth(String uid,long days){
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("pid", BaseConstant.KLXT_MEMBER_ORDER_PRODUCT_ID);
        map.put("type", "0");
        map.put("bizCode", BaseConstant.BIZ_CODE);
        map.put("title", "极盒SN送会员-权限收回");
        map.put("addDays", String.valueOf(days));
        int result = authRepo.updateIaasAuth(map);
        return result == 1;
    }

    /**
     * 导入数据
     */
    @Override
    public ApiResult insertDevice(InputStream in, String originalFilename) {
        // An unreadable file or an unsupported extension ends the import with FILE_UPLOAD_ERROR
        // before anything is saved.
        Workbook rwb = null;
        try {
            rwb = getWorkbook(in, originalFilename);
        } catch (Exception e) {
            e.printStackTrace();
            return ApiResult.error(ApiCode.FILE_UPLOAD_ERROR);
        }

        List<JiheDevice> jiheDeviceList = new ArrayList<>();
        // The time is taken once, so every row in one import shares its insert time, batch string
        // and expiry one calendar year later.
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal .setTime(date);
        Date now = cal.getTime();
        cal.add(Calendar.YEAR,1);
        Date addYear = cal.getTime();

        Sheet sheet = rwb.getSheetAt(0);
        // Row 0 is treated as a header. getLastRowNum is the zero-based index of the last row,
        // hence the +1. Missing rows and blank codes are skipped.
        for (int i = 1; i < sheet.getLastRowNum() + 1; i++) {
            Row row = sheet.getRow(i);
            String deviceCode = row == null ? null : getCell(row.getCell(1));
            if (StringUtils.isBlank(deviceCode)) {
                continue;
            }
            String channel = getCell(row.getCell(0));
            System.out.println(i + ":" + channel);
            System.out.println(i + ":" + deviceCode);
            JiheDevice jiheDevice = new JiheDevice();
            jiheDevice.setChannel(channel);
            // The batch formats the shared now value with milliseconds, so all devices of one
            // upload get the same batch string.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
            jiheDevice.setBatch(simpleDateFormat.format(now));
            jiheDevice.setDeviceCode(deviceCode);
            jiheDevice.setInsertTime(now);
            jiheDevice.setExpireTime(addYear);
            jiheDevice.setDays(365);
            jiheDeviceList.add(jiheDevice);
        }
        // The workbook is closed before saving; any error on close is ignored.
        IOUtils.closeQuietly(rwb);
        log.info("insertDevice jiheDeviceList: {}", jiheDeviceList);
        // All parsed devices are saved in one repository call. An empty sheet passes an empty
        // list.
        return ApiResult.ok(jiheDeviceRepository.save(jiheDeviceList));
    }

    /**
     * Reads only string and numeric cells: strings are trimmed, and numbers are cast to long, so
     * 12345.0 becomes "12345" and 3.7 becomes "3". Null cells and other types return null, which
     * makes insertDevice skip the row when it is the code column.
     */
    private String getCell(Cell cell) {
        if (Objects.nonNull(cell)) {
            CellType cellType = cell.getCellTypeEnum();
            if (cellType == CellType.STRING) {
                return cell.getStringCellValue().trim();
            } else if (cellType == CellType.NUMERIC) {
                return String.valueOf((long) cell.getNumericCellValue());
            }
        }
        return null;
    }

    /**
     * The extension includes the dot. A name with no dot makes lastIndexOf return -1, so substring
     * throws, and insertDevice reports that as an upload error.
     */
    private Workbook getWorkbook(InputStream inStr, String fileName) throws Exception {
        Workbook wb = null;
        String fileType = fileName.substring(fileName.lastIndexOf("."));
        if (excel2003L.equals(fileType)) {
            wb = new HSSFWorkbook(inStr);  //2003-
        } else if (excel2007U.equals(fileType)) {
            wb = new XSSFWorkbook(inStr);  //2007+
        } else {
            throw new Exception("解析的文件格式有误！");
        }
        return wb;
    }
}
