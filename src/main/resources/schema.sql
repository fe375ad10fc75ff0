-- 分类表：无实体映射，PlayLogRepository.playHotTop 读取
CREATE TABLE IF NOT EXISTS category (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  code INT NOT NULL,
  status INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS category_relation (
  course_id BIGINT NOT NULL,
  category_id BIGINT NOT NULL
);
