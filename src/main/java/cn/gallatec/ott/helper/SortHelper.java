/*
 * Builds a Spring Data Sort from an insertion-ordered map of property names to directions.
 */
package cn.gallatec.ott.helper;

import cn.gallatec.ott.enums.BaseOrderEnum;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.data.domain.Sort;

public class SortHelper {

    /**
     * 按map顺序转换为排序条件
     */
    public static Sort sortMap2Sort(LinkedHashMap<String, BaseOrderEnum> sortMap) {
        List<Sort.Order> orders = new ArrayList<>();
        // Only DESC gives descending order; any other value, null included, sorts ascending. Map
        // order sets priority, so {a:DESC, b:ASC} sorts by a descending, then by b ascending.
        sortMap.forEach((property, order) -> orders.add(BaseOrderEnum.DESC == order
                ? Sort.Order.desc(property) : Sort.Order.asc(property)));
        return Sort.by(orders);
    }
}
