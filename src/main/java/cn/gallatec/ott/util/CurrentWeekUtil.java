/*
 * Returns today's week number within its week-based year.
 */
package cn.gallatec.ott.util;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.WeekFields;

/**
 * 当前周工具
 */
public class CurrentWeekUtil {

    /**
     * 本周是今年第几周（周一为一周的第一天，含1月1日的周为第1周）
     */
    public static int currentWeek() {
        // Uses the system default date. Late December days that fall in the week containing 1
        // January return 1.
        return LocalDate.now().get(WeekFields.of(DayOfWeek.MONDAY, 1).weekOfWeekBasedYear());
    }
}
