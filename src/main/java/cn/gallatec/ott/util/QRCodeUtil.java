/*
 * Encodes text as a 300 by 300 QR code with ZXing, writes it as a PNG into memory and returns the
 * image bytes as a bare Base64 string with no data-URI prefix.
 */
package cn.gallatec.ott.util;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Map;

/**
 * 二维码工具
 */
public class QRCodeUtil {

    private static final int SIZE = 300;

    /**
     * 生成二维码，返回Base64编码的PNG图片
     */
    public static String generateQRCode(String text) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The UTF-8 hint lets non-ASCII text be encoded, and MARGIN 1 narrows the quiet zone
            // from ZXing's default of four modules to one.
            MatrixToImageWriter.writeToStream(new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE,
                    Map.of(EncodeHintType.CHARACTER_SET, "UTF-8", EncodeHintType.MARGIN, 1)), "PNG", out);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (WriterException | IOException e) {
            // Text too long for a QR code raises WriterException, which is rethrown unchecked;
            // empty text makes ZXing throw IllegalArgumentException, which is not caught here.
            throw new IllegalStateException(e);
        }
    }
}
