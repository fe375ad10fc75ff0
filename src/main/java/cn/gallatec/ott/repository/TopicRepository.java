/*
 * Spring Data repository for Topic that adds nothing to BasicRepository.
 */
package cn.gallatec.ott.repository;

import cn.gallatec.ott.data.BasicRepository;
import cn.gallatec.ott.entity.Topic;

public interface TopicRepository extends BasicRepository<Topic> {
}
