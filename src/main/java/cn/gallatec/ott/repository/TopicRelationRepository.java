/*
 * Reads a topic's relations by status in sort order, and sets one icon on every relation of a
 * topic in bulk.
 */
package cn.gallatec.ott.repository;

import cn.gallatec.ott.data.BasicRepository;
import cn.gallatec.ott.entity.TopicRelation;
import cn.gallatec.ott.enums.BaseStatusEnum;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface TopicRelationRepository extends BasicRepository<TopicRelation> {

    List<TopicRelation> getByTopicIdAndStatusOrderBySort(Long topicId, BaseStatusEnum status);

    /**
     * Returns the number of rows changed. As a modifying query it needs an active transaction, and
     * entities already loaded in the persistence context keep their old icon.
     */
    @Modifying
    @Query("update TopicRelation set icon = :icon where topicId = :topicId")
    int updateByTopicId(@Param("icon") String icon, @Param("topicId") Long topicId);

}
