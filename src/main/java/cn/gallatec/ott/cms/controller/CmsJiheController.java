/*
 * Exposes CMS endpoints under /cms/jihe that pass device data to JiheDeviceService. One endpoint
 * resets a device from a JSON body. The other imports devices from the stream of an uploaded file,
 * along with the file name the client gave.
 */
package cn.gallatec.ott.cms.controller;

import cn.gallatec.ott.entity.JiheDevice;
import cn.gallatec.ott.result.ApiCode;
import cn.gallatec.ott.result.ApiResult;
import cn.gallatec.ott.service.JiheDeviceService;

import java.io.IOException;
import java.io.InputStream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/cms/jihe")
public class CmsJiheController {

    @Autowired
    private JiheDeviceService jiheDeviceService;

    @PutMapping("/resetDevice")
    public ApiResult resetDevice(@RequestBody JiheDevice jiheDevice) {
        return jiheDeviceService.resetDevice(jiheDevice);
    }

    @PostMapping("/insertDevice")
    public ApiResult insertDevice(@RequestParam("file") MultipartFile file) {
        InputStream in = null;
        // An empty upload is rejected with FILE_UPLOAD_ERROR before any stream is opened.
        if (file.isEmpty()) {
            return ApiResult.error(ApiCode.FILE_UPLOAD_ERROR);
        }
        // Failing to open the stream gives the same FILE_UPLOAD_ERROR as an empty file, so a
        // caller cannot tell the two cases apart.
        try {
            in = file.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
            return ApiResult.error(ApiCode.FILE_UPLOAD_ERROR);
        }
        // The client-supplied name may be null or empty when the client sent none.
        return jiheDeviceService.insertDevice(in , file.getOriginalFilename());
    }
}
