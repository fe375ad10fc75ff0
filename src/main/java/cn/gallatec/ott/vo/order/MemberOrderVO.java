/*
 * One member order as shown to clients: product, days added, base-platform app version, price,
 * status enum and record times, with the price and times held as strings.
 */
package cn.gallatec.ott.vo.order;

import cn.gallatec.ott.enums.OrderStatusEnum;
import lombok.Data;

@Data
public class MemberOrderVO {

    private String uid;

    private String productName;

    /**
     * 增加天数
     */
    private String addDays;

    /**
     * 产品版本（基础平台 appVer）
     */
    private String version;

    private String price;

    private OrderStatusEnum orderStatus;

    private String createTime;

    private String updateTime;
}
