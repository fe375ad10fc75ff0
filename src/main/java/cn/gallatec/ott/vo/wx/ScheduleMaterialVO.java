/*
 * Pairs one ScheduleMaterial with its list of ScheduleMaterialResource entries.
 */
package cn.gallatec.ott.vo.wx;

import cn.gallatec.ott.entity.ScheduleMaterial;
import cn.gallatec.ott.entity.ScheduleMaterialResource;
import lombok.Data;

import java.util.List;

@Data
public class ScheduleMaterialVO {

    private ScheduleMaterial material;

    private List<ScheduleMaterialResource> resources;
}
