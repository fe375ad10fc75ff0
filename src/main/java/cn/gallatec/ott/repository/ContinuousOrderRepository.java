/*
 * Spring Data derived queries for ContinuousOrder: lookup by order id, by id plus contract id, and
 * a list by product, opTime and pay status.
 */
package cn.gallatec.ott.repository;

import cn.gallatec.ott.data.BasicRepository;
import cn.gallatec.ott.entity.ContinuousOrder;
import cn.gallatec.ott.enums.PayStatusEnum;

import java.util.List;

public interface ContinuousOrderRepository extends BasicRepository<ContinuousOrder> {

  List<ContinuousOrder> findByProductIdAndOpTimeAndStatus(Long productId, String opTime, PayStatusEnum status);

  ContinuousOrder findByOrderId(String orderId);

  ContinuousOrder findByIdAndContractId(Long id, String contractId);

}
