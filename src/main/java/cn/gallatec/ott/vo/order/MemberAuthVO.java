/*
 * One user's access for a product: its start and end times plus the record's create and update
 * times, all held as strings.
 */
package cn.gallatec.ott.vo.order;

import lombok.Data;

@Data
public class MemberAuthVO {

    private String uid;

    private String productName;

    /**
     * 权限开始时间
     */
    private String startTime;

    /**
     * 权限结束时间
     */
    private String endTime;

    private String createTime;

    private String updateTime;
}
