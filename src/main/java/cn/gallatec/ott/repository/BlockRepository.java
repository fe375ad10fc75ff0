/*
 * Block lookups by title, plus a native query for every block row whose status is 0.
 */
package cn.gallatec.ott.repository;

import cn.gallatec.ott.data.BasicRepository;
import cn.gallatec.ott.entity.Block;

import java.util.List;

import org.springframework.data.jpa.repository.Query;

public interface BlockRepository extends BasicRepository<Block> {

    Block getByTitle(String title);

    /**
     * Native SQL compares the stored status column directly with the number 0.
     */
    @Query(value = "select * from block where status = 0", nativeQuery = true)
    List<Block> getBlock();

}
