/*
 * Order request: which user buys which product id, and through which channel.
 */
package cn.gallatec.ott.vo.order;

import lombok.Data;

@Data
public class CreateOrderReq {

    private String uid;

    private Long productId;

    /**
     * 渠道号
     */
    private String channel;
}
