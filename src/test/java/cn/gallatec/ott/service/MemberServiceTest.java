/*
 * Tests MemberService. It covers paging members by example, and granting auth with
 * insertMemberAuth, which the order and auth queries then return only under the matching product
 * name. It also covers mobileRegister, which creates a member, returns the stored one on later
 * calls, and brings the same uid back after the local row is deleted.
 */
package cn.gallatec.ott.service;

import static org.assertj.core.api.Assertions.assertThat;

import cn.gallatec.ott.OttTestSupport;
import cn.gallatec.ott.entity.Member;
import cn.gallatec.ott.enums.*;
import cn.gallatec.ott.page.OnePage;
import cn.gallatec.ott.vo.MemberAuthReq;
import cn.gallatec.ott.vo.order.*;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class MemberServiceTest extends OttTestSupport {
    @Autowired MemberService members;

    @Test
    void memberListIsPagedByExample() {
        String ch = unique("c");
        // Three members share one unique channel, which is the only property set on the example.
        for (int i = 0; i < 3; i++) jdbc.update("insert into member(uid,channel,status) values(?,?,0)", unique("u"), ch);
        Member ex = new Member();
        ex.setChannel(ch);
        // Page 2 with size 2 of three members holds exactly one.
        OnePage<Member> page = (OnePage<Member>) members.getMemberList(ex, 2, 2).getData();
        assertThat(page.getCount()).isEqualTo(3);
        assertThat(page.getList()).singleElement().extracting(Member::getChannel).isEqualTo(ch);
    }

    @Test
    void grantedAuthShowsInOrdersAndAuthsByProductName() {
        MemberAuthReq req = new MemberAuthReq();
        req.setUid(unique("u"));
        req.setTitle(unique("会员"));
        // Without addDays the grant is refused with 400.
        assertThat(members.insertMemberAuth(req).getCode()).isEqualTo(400);
        req.setAddDays("30");
        assertThat(members.insertMemberAuth(req).getData()).isEqualTo(1);
        // The title acts as the product name, and the order query filters by it.
        List<MemberOrderVO> orders = (List<MemberOrderVO>) members.getMemberOrder(req.getUid(), req.getTitle(), ProductVersionEnum.TV).getData();
        assertThat(orders).singleElement().satisfies(o -> assertThat(List.of(o.getProductName(), o.getAddDays(), o.getOrderStatus()))
                .containsExactly(req.getTitle(), "30", OrderStatusEnum.PAID));
        assertThat((List<?>) members.getMemberOrder(req.getUid(), "其他", ProductVersionEnum.TV).getData()).isEmpty();
        List<MemberAuthVO> auths = (List<MemberAuthVO>) members.getMemberAuth(req.getUid(), req.getTitle()).getData();
        assertThat(auths).singleElement().extracting(MemberAuthVO::getUid).isEqualTo(req.getUid());
        assertThat((List<?>) members.getMemberAuth(req.getUid(), "其他").getData()).isEmpty();
    }

    @Test
    void mobileRegisterSavesNewReturnsStoredAndLogsInWhenIaasKnowsTheMobile() {
        // "139" followed by an 8-digit number from 10000000 to 99999999, giving 11 digits.
        String mobile = "139" + (10000000 + ThreadLocalRandom.current().nextInt(90000000));
        String uid = ((Member) members.mobileRegister(mobile).getData()).getUid();
        assertThat(jdbc.queryForObject("select uid from member where mobile_no=?", String.class, mobile)).isEqualTo(uid);
        // The nickname is set directly, so the next call proves it returns the stored row rather
        // than creating a new one.
        jdbc.update("update member set nick_name='n' where uid=?", uid);
        assertThat(((Member) members.mobileRegister(mobile).getData()).getNickName()).isEqualTo("n");
        jdbc.update("delete from member where uid=?", uid);
        // After the local row is deleted, registering again returns the same uid and stores the
        // row again.
        assertThat(((Member) members.mobileRegister(mobile).getData()).getUid()).isEqualTo(uid);
        assertThat(jdbc.queryForObject("select uid from member where mobile_no=?", String.class, mobile)).isEqualTo(uid);
    }
}
