/*
 * Member lookups keyed on union id, open id, mobile, extra open id, or uid together with status 0.
 * The native queries order by gmt_created and take one row, so duplicate union or open ids resolve
 * to the earliest member. The plain derived findBy methods expect a single match.
 */
package cn.gallatec.ott.repository;

import cn.gallatec.ott.data.BasicStringRepository;
import cn.gallatec.ott.entity.Member;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface MemberRepository extends BasicStringRepository<Member> {

  Member  findByUnionId(String unionId);
  Member  findByMobileNo(String mobileNo);
  Member findByExtraOpenId(String extraOpenId);
  List<Member> getByEidAndMobileNoAndNickName(String eid, String mobileNo, String nickName);
  Member findByOpenId(String openId);

  @Query(value = "select * from member where union_id = ?1 order by gmt_created  limit 1",nativeQuery = true)
  Member findByUnionIdOne(String unionId);

  @Query(value = "select * from member where open_id = ?1 order by gmt_created  limit 1",nativeQuery = true)
  Member findByOpenIdOne(String openId);

  @Query(value = "select * from member where uid = ?1 and status = 0",nativeQuery = true)
  Member getByUid(@Param("uid") String uid);

}
