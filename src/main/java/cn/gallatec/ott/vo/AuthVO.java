package cn.gallatec.ott.vo;

import lombok.Data;

@Data
public class AuthVO {

    /**
     * 权限类型：0 无权限，1 有权限
     */
    private String type;

    /**
     * 权限到期时间
     */
    private String endTime;
}
