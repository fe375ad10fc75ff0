/*
 * Spring integration tests for TopicService that check results both through the service's return
 * values and through direct SQL on the jdbc template from OttTestSupport, with unique(...) values
 * keying each test's rows. The first test seeds topic_relation rows by hand and checks which rows
 * the TV topic page lists, and how getVideo withholds a non-free video until OrderService grants
 * VIP days. The second walks the CMS path of save, search and update for a topic and its relation.
 * The third builds an xlsx workbook in memory and feeds it to insertExclFile.
 */
package cn.gallatec.ott.service;

import static cn.gallatec.ott.enums.BaseStatusEnum.NORMAL;
import static cn.gallatec.ott.enums.DeviceTypeEnum.TV;
import static cn.gallatec.ott.util.EncryptUtils.aesEncrypt;
import static org.assertj.core.api.Assertions.assertThat;

import cn.gallatec.ott.OttTestSupport;
import cn.gallatec.ott.entity.*;
import cn.gallatec.ott.page.OnePage;
import cn.gallatec.ott.vo.*;
import java.io.*;
import java.util.*;
import java.util.function.Function;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class TopicServiceTest extends OttTestSupport {
    @Autowired
    TopicService s;
    @Autowired
    OrderService orders;

    @Test
    void topicPageHidesType1ContentAndVideoIsPaywalled() {
        String u = unique("u"), r = "insert into topic_relation (topic_id,target_type,target_content,free,sort,status) values (?,?,?,?,?,?)";
        long t = ((Topic) s.saveTopic(new Topic()).getData()).getId();
        jdbc.update(r, t, 2, "v/2", 0, 2, 0);
        jdbc.update(r, t, 1, "v/1", 1, 1, 0);
        jdbc.update(r, t, 2, "v/3", 1, 3, 1);
        jdbc.update(r, t, null, "v/4", 1, 4, 0);
        List<TopicRelation> rs = ((TopicPageVO) s.getTopic(u, TV, "c", t).getData()).getTopicRelations();
        // The rows come back in sort order 1, 2, 4. The status 1 row (v/3) is dropped. The type 1
        // row (v/1) stays but with its content blanked to null, which the null-type row v/4 does
        // not get.
        assertThat(rs).extracting(TopicRelation::getTargetContent).containsExactly(null, "v/2", "v/4");
        // Looks up each video by the relation id taken from the page, so index 0 is the v/1 row
        // and index 1 is the v/2 row.
        Function<Integer, VoideUrlVO> get = i -> (VoideUrlVO) s.getVideo(u, TV, "c", rs.get(i).getId()).getData();
        // The type 1 row is free, so its hidden content is still served, AES-encrypted by
        // getVideo.
        assertThat(get.apply(0).getVideourl()).isEqualTo(aesEncrypt("v/1"));
        // The v/2 row has free 0, so a user without VIP gets videoneedpost "1" instead of a URL.
        assertThat(get.apply(1).getVideoneedpost()).isEqualTo("1");
        orders.giveDaysVip(u, "t", "c", "30");
        assertThat(get.apply(1).getVideourl()).isEqualTo(aesEncrypt("v/2"));
    }

    @Test
    void cmsTopicAndRelationsSaveListUpdateTopicIconOnRelations() {
        Topic x = new Topic();
        x.setTitle(unique("tp"));
        x.setIcon("i1");
        long id = ((Topic) s.saveTopic(x).getData()).getId();
        TopicRelation r = new TopicRelation();
        r.setTopicId(id);
        r.setStatus(NORMAL);
        // Saving a relation copies the icon of its topic, i1 here.
        assertThat(((TopicRelation) s.saveTopicRelation(r).getData()).getIcon()).isEqualTo("i1");
        Topic q = new Topic();
        // Searching with only part of the title still finds this topic, so getTopicList matches
        // titles by part.
        q.setTitle(x.getTitle().substring(3));
        assertThat(((OnePage<Topic>) s.getTopicList(q, 1, 10).getData()).getList()).extracting(Topic::getId).containsExactly(id);
        Topic up = new Topic();
        up.setId(id);
        up.setIcon("i2");
        s.updateTopic(up);
        // The update carried only an id and an icon, yet the title survives, so null fields are
        // left as they were.
        assertThat(((Topic) s.getTopicById(id + "").getData()).getTitle()).isEqualTo(x.getTitle());
        TopicRelation ru = new TopicRelation();
        // r.getId() is only set because saveTopicRelation filled the id into the object passed to
        // it.
        ru.setId(r.getId());
        ru.setTargetName("n");
        s.updateTopicRelation(ru);
        // The relation now shows i2, so updateTopic pushes the new icon down to the relations,
        // while keeping the status saved earlier.
        assertThat((List<TopicRelation>) s.getTopicRelation(id + "").getData()).singleElement()
                .matches(e -> e.getIcon().equals("i2") && e.getTargetName().equals("n") && e.getStatus() == NORMAL);
    }

    @Test
    void excelImportStoresTopicAndItsRelationRows() throws Exception {
        String code = unique("t"), rc = unique("r"), rc2 = unique("r"), rc4 = unique("r");
        XSSFWorkbook wb = new XSSFWorkbook();
        var sh = wb.createSheet("Sheet1");
        sh.createRow(0).createCell(0).setCellValue("h");
        // Row 1 holds the topic in columns 0 to 6 and its first relation from column 13: code,
        // name, sort 3, the 是 flag in column 17, and content.
        String[] v = {code, "t", "", "ic", "bg", "cv", "图片", "", "", "", "", "", "", rc, "n", "3", "", "是", "v/x", "wi"};
        var row = sh.createRow(1);
        for (int i = 0; i < v.length; i++) row.createCell(i).setCellValue(v[i]);
        // Rows 2 and 4 carry only a relation code and are attached to the topic from row 1.
        sh.createRow(2).createCell(13).setCellValue(rc2);
        sh.createRow(4).createCell(13).setCellValue(rc4); // row 3 blank
        sh.createRow(5).createCell(13).setCellValue(unique("r"));
        sh.getRow(5).createCell(15).setCellValue("x"); // not a sort number: the import stops here
        sh.createRow(6).createCell(13).setCellValue(unique("r"));
        var out = new ByteArrayOutputStream();
        wb.write(out);
        // Three rows are counted: 1, 2 and 4. The blank row 3 is passed over, and row 5 ends the
        // import, so row 6 is never read.
        assertThat(s.insertExclFile(new ByteArrayInputStream(out.toByteArray()), "a.xlsx").getData()).isEqualTo("导入结束,导入3行");
        // A file name without an Excel extension makes the import fail.
        assertThat(s.insertExclFile(new ByteArrayInputStream(out.toByteArray()), "a.txt").getSuccess()).isFalse();
        var t = jdbc.queryForMap("select * from topic where code=?", code);
        // The bare icon name "ic" is stored as a full URL under the vertical path, with .jpg
        // added.
        assertThat(t).containsEntry("template_code", "TOPIC_TEMPLATE_2").containsEntry("icon", "http://image-host.example/ott80/vertical/ic.jpg");
        // The relation takes its topic's id and icon, and the 是 flag is stored as free 1.
        assertThat(jdbc.queryForMap("select * from topic_relation where code=?", rc)).containsEntry("topic_id", t.get("id"))
                .containsEntry("free", 1).containsEntry("sort", 3).containsEntry("target_content", "v/x").containsEntry("icon", t.get("icon"));
        assertThat(jdbc.queryForObject("select topic_id from topic_relation where code=?", Long.class, rc2)).isEqualTo(t.get("id"));
        assertThat(jdbc.queryForObject("select topic_id from topic_relation where code=?", Long.class, rc4)).isEqualTo(t.get("id"));
    }
}
