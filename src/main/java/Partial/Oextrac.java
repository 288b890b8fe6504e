/*
 * Builds a partial model by keeping every entity that references a wanted element, then trimming
 * containment relations down to the wanted elements. Next it adds the project and walks references
 * recursively with check from all kept ids, using checkedInstance to skip visited ones. Finally
 * every aggregation relation is kept with its direct references. The maps passed in are only read.
 */
package Partial;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class Oextrac {
	LinkedHashSet<String> idSet;
	HashMap<String, String> checkedInstance;
	LinkedHashMap<String, String> instance;
	HashMap<String, String> guidInstance;
	HashMap<String, String> contentMap1;
	LinkedHashSet<String> parId;
	LinkedHashMap<String, String> ElementSet;// 需要提取的构件
	HashMap<String, String> PartialInstancesSet;// 存储得到的部分模型
	HashMap<String, String> RelMaterialSet;// 构件中的RelAssociatesMaterial类型
	LinkedHashSet<String> ElementIdSet;// 需要提取的构件的Id
	LinkedHashMap<String, String> RelStructureSet;// 不同层的RelAggregtes
	// 以及RelContainedInSpatialstructure
	String ifcMaterialId;
	String ifcStructureId;
	/**
	 * Matches a reference after "(" or ","; substring(1) yields the id, e.g. "#7" from ",#7".
	 */
	Pattern p = Pattern.compile("([(,]#[1-9]\\d*)");
	// 01234567890123456789012
	// 3FI0BtXMLAMvjdQsAVJQrg
	Pattern guid = Pattern
			.compile("'[a-zA-Z_0-9!#$%&^|*+,-./:;<=>?~`@]{22}'");

	public Oextrac(LinkedHashSet<String> idSet,
			LinkedHashMap<String, String> instance,
			LinkedHashSet<String> ElementIdSet,
			LinkedHashMap<String, String> ElementSet,
			HashMap<String, String> RelMaterialSet,
			LinkedHashMap<String, String> RelStructureSet) {
		this.idSet = idSet;
		this.instance = instance;
		this.ElementSet = ElementSet;
		this.ElementIdSet = ElementIdSet;
		this.RelMaterialSet = RelMaterialSet;
		this.RelStructureSet = RelStructureSet;
		this.parId = new LinkedHashSet<>();
		this.checkedInstance = new HashMap<>();
		this.contentMap1 = new HashMap<>();
		this.guidInstance = new HashMap<>();
		this.PartialInstancesSet = new HashMap<>();
	}

	/**
	 * 只有#XXX匹配到需要的ElementId的实例才拿出来存放
	 * **/
	// 表达图中的构件
	public void traverse() {
		// 1）直接获得该构件
		// 通过构件可以找到其链接的一切

		// 记录所有引用了需要提取的构件的实例，包括Rel对象
		Matcher m;
		// Scans the whole model, and the first matching reference suffices, so break ends the scan
		// of that entity. An element that references no other wanted element is not kept here; it
		// enters through the walk below when a kept entity references it.
		for (String key : instance.keySet()) {
			String content = instance.get(key);
			m = p.matcher(content);
			while (m.find()) {
				String refer = m.group().substring(1);
				if (ElementSet.keySet().contains(refer)) {
					PartialInstancesSet.put(key, content);
					parId.add(key);
					break;
				}
			}
		}
		// 告诉你所有的含有oid的第一层对象,包括rel
		String owerId = ElementSet.get("IFCOWNERHISTORY");
		// Only containment relations are edited here; other kept entities keep their full text.
		for (String key : parId) {
			String content = PartialInstancesSet.get(key);
			String type = StringUtils.substringBefore(content, "(");
			if (type.equals("IFCRELCONTAINEDINSPATIALSTRUCTURE")) {
				m = p.matcher(content);
				while (m.find()) {
					String refer = m.group().substring(1);
					// Re-adding an id already in parId leaves the set unchanged.
					if (ElementSet.keySet().contains(refer)) {
						PartialInstancesSet.put(key, content);
						parId.add(key);
					} else {
						// 之所以加入IfcHistory是因为IfcRelCon...以及顶层的IfcRel..
						// 这两层中含有IfcHistory对象没必要剔除
						if (!refer.equals(owerId)) {
							// Blanking replaces "#8," with " ," and "#8)" with " )", so "(#20,#8)"
							// becomes "(#20, )" when only #20 is wanted.
							content = content.replace(refer + ",", " ,").replace(refer + ")", " )");
							System.out.println("这里有删除");
						}
					}

				}
				// The edited text is what is kept for the relation.
				PartialInstancesSet.put(key, content);
			}
		}
		// The "IFCPROJECT" entry holds the project's id, so its text comes from instance.
		PartialInstancesSet.put(RelStructureSet.get("IFCPROJECT"),
				instance.get(RelStructureSet.get("IFCPROJECT")));
		parId.add(RelStructureSet.get("IFCPROJECT"));
		System.out.println(parId);

		// Each kept id is walked from its text in instance.
		for (String key : parId) {
			if (!checkedInstance.containsKey(key))
				check(key, instance.get(key));
		}
		// Every aggregation relation is kept whatever it references, with its references added one
		// level deep.
		for (String key : RelStructureSet.keySet()) {

			String content = RelStructureSet.get(key);
			String type = StringUtils.substringBefore(content, "(");
			if (type.equals("IFCRELAGGREGATES")) {
				PartialInstancesSet.put(key, content);
				check2(key, content);
			}

		}

	}

	/**
	 * Depth first: stores each reference's text, recurses unless already checked, and marks ifcId
	 * only after its references.
	 */
	public void check(String ifcId, String content) {
		Matcher m = p.matcher(content);
		while (m.find()) {
			String refer = m.group().substring(1);
			PartialInstancesSet.put(refer, instance.get(refer));
			if (!checkedInstance.containsKey(refer))
				check(refer, instance.get(refer));
		}

		checkedInstance.put(ifcId, instance.get(ifcId));
	}

	/**
	 * Stores the text of each direct reference only; checkedInstance is not touched.
	 */
	public void check2(String ifcId, String content) {
		Matcher mm = p.matcher(content);
		while (mm.find()) {
			String refer = mm.group().substring(1);
			PartialInstancesSet.put(refer, instance.get(refer));
		}

	}

}
