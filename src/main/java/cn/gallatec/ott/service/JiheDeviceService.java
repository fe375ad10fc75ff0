/*
 * Declares device record handling: lookup by device code and an int status, update, reset, and a
 * bulk insert read from an input stream together with its file name.
 */
package cn.gallatec.ott.service;

import cn.gallatec.ott.entity.JiheDevice;
import cn.gallatec.ott.result.ApiResult;

import java.io.InputStream;

public interface JiheDeviceService {
    JiheDevice getByDeviceCodeAndStatus(String deviceCode, int status);

    ApiResult update(JiheDevice jiheDevice);

    ApiResult resetDevice(JiheDevice jiheDevice);

    ApiResult insertDevice(InputStream open, String fileName);
}
