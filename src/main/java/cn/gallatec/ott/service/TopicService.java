/*
 * Topic operations: users read a topic and its video, keyed by device and channel. Admins list,
 * look up and save topics and their relations, and import topics from an input stream along with
 * its original file name.
 */
package cn.gallatec.ott.service;

import cn.gallatec.ott.entity.Topic;
import cn.gallatec.ott.entity.TopicRelation;
import cn.gallatec.ott.enums.DeviceTypeEnum;
import cn.gallatec.ott.result.ApiResult;

import java.io.InputStream;

public interface TopicService {

    ApiResult getTopic(String uid, DeviceTypeEnum deviceType, String channel, Long id);

    ApiResult getVideo(String uid, DeviceTypeEnum deviceType, String channel, Long id);

    ApiResult getTopicList(Topic topic, Integer pageNo, Integer pageSize);

    ApiResult getTopicById(String id);

    ApiResult updateTopic(Topic topic);

    ApiResult saveTopic(Topic topic);

    ApiResult getTopicRelation(String topicId);

    ApiResult saveTopicRelation(TopicRelation topicRelation);

    ApiResult updateTopicRelation(TopicRelation topicRelation);

    ApiResult insertExclFile(InputStream in, String originalFilename);
}
