/*
 * Orders keyed by string id, with a lookup of one user's orders in a given payment state, most
 * recently modified first.
 */
package cn.gallatec.ott.repository;

import cn.gallatec.ott.data.BasicStringRepository;
import cn.gallatec.ott.entity.OrderInfo;
import cn.gallatec.ott.enums.PayStatusEnum;

import java.util.List;

public interface OrderInfoRepository extends BasicStringRepository<OrderInfo> {

    List<OrderInfo> getByUidAndPayStatusOrderByGmtModifiedDesc(String uid, PayStatusEnum payStatus);

}
