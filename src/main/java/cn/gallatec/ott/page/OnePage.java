/*
 * Paging holder that replaces missing or invalid page values with defaults and derives the row
 * offset.
 */
package cn.gallatec.ott.page;

import java.util.List;

import lombok.Data;

/**
 * 分页结果
 */
@Data
public class OnePage<T> {

    private long count;

    private int pageNo;

    private int pageSize;

    private List<T> list;

    public OnePage(long count, Integer pageNo, Integer pageSize) {
        this.count = count;
        // A null page number or one below 1 falls back to page 1.
        this.pageNo = pageNo == null || pageNo < 1 ? 1 : pageNo;
        // A null page size or one below 1 falls back to 10 rows.
        this.pageSize = pageSize == null || pageSize < 1 ? 10 : pageSize;
    }

    /**
     * 当前页第一行的偏移量
     */
    public int getStart() {
        // Example: page 3 with size 10 starts at offset (3 - 1) * 10 = 20.
        return (pageNo - 1) * pageSize;
    }
}
