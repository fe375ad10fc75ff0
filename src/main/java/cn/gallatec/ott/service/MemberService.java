/*
 * Declares member operations: login or registration by login request, by mobile number or through
 * a partner, mobile binding, logout, lookups by uid or mobile number, paged listing, member orders
 * and authorizations per app, and member updates. Each method returns an ApiResult.
 */
package cn.gallatec.ott.service;

import cn.gallatec.ott.entity.Member;
import cn.gallatec.ott.enums.ProductVersionEnum;
import cn.gallatec.ott.result.ApiResult;
import cn.gallatec.ott.vo.MemberAuthReq;
import cn.gallatec.ott.vo.MemberLoginReq;
import cn.gallatec.ott.vo.MemberMobileLoginReq;

public interface MemberService {

    ApiResult loginOrRegister(MemberLoginReq loginReq);

    ApiResult findMemberByMobileNo(String mobileNo);

    ApiResult findByUid(String uid);

    ApiResult mobileNoLoginOrRegister(MemberMobileLoginReq loginReq);

    ApiResult mobileNoBind(String mobileNo, String uid);

    ApiResult logOut(String uid, String deviceCode);

    ApiResult auth(String appId, String deviceCode);

    ApiResult partnerLogin(MemberLoginReq loginReq);

    ApiResult getMemberList(Member member, Integer pageNo, Integer pageSize);

    ApiResult getMemberOrder(String uid, String appId, ProductVersionEnum productVersion);

    ApiResult getMemberAuth(String appId, String uid);

    ApiResult insertMemberAuth(MemberAuthReq memberAuthReq);

    ApiResult mobileRegister(String mobileNo);

    ApiResult updateMember(Member member);

    /**
     * info is overloaded: this form takes a uid, and the next one takes a full login request.
     */
    ApiResult info(String uid);

    ApiResult info(MemberLoginReq loginReq);

    /**
     * Takes only a uid, whereas logOut above also takes a device code.
     */
    ApiResult logoutMember(String uid);
}
