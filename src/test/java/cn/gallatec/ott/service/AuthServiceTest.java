/*
 * Tests AuthService.getTjAuth for a new user on channel 1150, and AuthRepo.userBuyCountByBizCode
 * counting the grants that OrderService makes.
 */
package cn.gallatec.ott.service;

import static org.assertj.core.api.Assertions.assertThat;

import cn.gallatec.ott.OttTestSupport;
import cn.gallatec.ott.repo.AuthRepo;
import cn.gallatec.ott.vo.AuthVO;
import java.util.*;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class AuthServiceTest extends OttTestSupport {
    @Autowired AuthService auth;
    @Autowired AuthRepo authRepo;
    @Autowired OrderService orders;

    @Test
    void tjAuthIsNotSubscribedByTheStandIn() {
        // A fresh unique uid on channel 1150 gets auth type "0".
        assertThat(((AuthVO) auth.getTjAuth(unique("tj"), "1150").getData()).getType()).isEqualTo("0");
    }

    @Test
    void buyCountCountsTheMembersGrants() {
        String uid = unique("u");
        assertThat(authRepo.userBuyCountByBizCode(List.of(uid), new Date())).isZero();
        orders.giveDaysVip(uid, "t", "1001", "30");
        orders.giveFreeVip(uid, "t", "1001");
        // Two grants were made for uid and none for the second unique uid, so the count over both
        // is 2.
        assertThat(authRepo.userBuyCountByBizCode(List.of(uid, unique("u")), new Date())).isEqualTo(2);
    }
}
