/*
 * Moves resource URLs onto one of two fixed hosts, one for images and one for videos, by removing
 * any http or https scheme and host and prefixing the chosen host.
 */
package cn.gallatec.ott.util;

import org.apache.commons.lang3.StringUtils;

/**
 * 同梯渠道资源地址转换：图片、视频换成同梯渠道的域名
 */
public class PathPrefixConvertUtil {

    private static final String TJ_UNICOM_IMAGE_PREFIX = "http://tj-image-host.example";

    private static final String TJ_UNICOM_VIDEO_PREFIX = "http://tj-video-host.example";

    /**
     * 图片地址换成同梯图片域名
     */
    public static String imageConvert(String url) {
        return convert(url, TJ_UNICOM_IMAGE_PREFIX);
    }

    /**
     * 视频地址换成同梯视频域名
     */
    public static String videoConvert(String url) {
        return convert(url, TJ_UNICOM_VIDEO_PREFIX);
    }

    private static String convert(String url, String prefix) {
        if (StringUtils.isBlank(url)) {
            return url;
        }
        String path = url.replaceFirst("(?i)^https?://[^/]*", "");
        return prefix + (path.startsWith("/") ? path : "/" + path);
    }
}
