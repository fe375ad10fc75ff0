package cn.gallatec.ott.vo.order;

import lombok.Data;

/** 仅见于 OrderService.syncOrder 的签名，本程序不调用 */
@Data
public class SyncOrderVO {
}
