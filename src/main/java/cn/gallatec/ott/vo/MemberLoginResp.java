/*
 * Login result: the Member record plus whether the session is a guest.
 */
package cn.gallatec.ott.vo;

import cn.gallatec.ott.entity.Member;
import lombok.Data;

@Data
public class MemberLoginResp {

    /**
     * 是否游客
     */
    private Boolean visitor;

    private Member member;
}
