/*
 * Declares the operations that repositories extending this interface add on top of JpaRepository
 * with Long keys: id lookup, a null-skipping merge update, batch save, and example-based count and
 * paged find.
 */
package cn.gallatec.ott.data;

import java.util.List;

import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.repository.NoRepositoryBean;

/**
 * 主键为 Long 的基础仓库，实现见 BasicRepositoryImpl
 */
@NoRepositoryBean
public interface BasicRepository<T> extends JpaRepository<T, Long> {

    T find(Long id);

    T update(T entity);

    List<T> save(List<T> entities);

    long count(T example);

    List<T> find(T example);

    /**
     * start is a row offset and size a page length; a negative size turns paging off.
     */
    List<T> find(T example, long start, int size);

    List<T> find(T example, long start, int size, Sort sort);
}
