/*
 * Topic page data: a Topic, its TopicRelation list and the module type used to display it.
 */
package cn.gallatec.ott.vo;

import cn.gallatec.ott.entity.Topic;
import cn.gallatec.ott.entity.TopicRelation;
import cn.gallatec.ott.enums.ModuleTypeEnum;
import lombok.Data;

import java.util.List;

@Data
public class TopicPageVO {

    private Topic topic;

    private List<TopicRelation> topicRelations;

    private ModuleTypeEnum moduleType;
}
