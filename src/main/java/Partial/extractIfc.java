/*
 * Builds a partial model element by element. For each wanted element it keeps the element, the
 * first material relation that names it and every structure relation that names it. It then adds
 * the project and walks references recursively with check from all kept ids, with checkedInstance
 * preventing repeat visits. Every aggregation relation is also kept with its direct references.
 * ElementSet and the relation maps come from the caller and are read, not changed.
 */
package Partial;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class extractIfc {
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
	 * Matches a reference after "(" or ","; substring(1) yields the id, e.g. "#5".
	 */
	Pattern p = Pattern.compile("([(,]#[1-9]\\d*)");
	// 01234567890123456789012
	// 3FI0BtXMLAMvjdQsAVJQrg
	Pattern guid = Pattern
			.compile("'[a-zA-Z_0-9!#$%&^|*+,-./:;<=>?~`@]{22}'");

	public extractIfc(LinkedHashSet<String> idSet,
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

	// 表达图中的构件
	public void traverse() {
		// 1）直接获得该构件
		// 通过构件可以找到其链接的一切

		// 第一层对照，直接获取构件，与Rel类型
		//不改动此处的ElementSet！
		System.out.println("ggg  "+ElementSet);
		// Iteration also visits the "IFCOWNERHISTORY" entry, whose value is an id.
		Iterator<String> iterator = ElementSet.keySet().iterator();
		
		while (iterator.hasNext()) {
			String id = iterator.next();// ifcId
			String content = ElementSet.get(id);// 实体内容
			PartialInstancesSet.put(id, content);
			parId.add(id);
			// 获取当前id的其他类型Rel关系

			// 第一个表，找到引用当前构件的RelMaterial
			Iterator<String> iterator1 = RelMaterialSet.keySet().iterator();
			while (iterator1.hasNext()) {
				String id1 = iterator1.next();// rel
				String content1 = RelMaterialSet.get(id1);
				// The "," or ")" after the id keeps "#4" from matching "#41"; only the first material
				// relation in map order is kept.
				if(content1.contains(id + ",") || content1.contains(id + ")")){
					ifcMaterialId=id1;
					break;
				}

			}
			// ifcMaterialId is a field; resetting it after use keeps one element's relation from
			// carrying over to a next element that has none.
			if (ifcMaterialId != null) {

				PartialInstancesSet.put(ifcMaterialId,
			     instance.get(ifcMaterialId));
				parId.add(ifcMaterialId);
				ifcMaterialId=null;

			}
	
			

			// 第二个表，找到引用当前构件的Structure
			Iterator<String> iterator2 = RelStructureSet.keySet().iterator();
			// Unlike the material search there is no break, so every structure relation naming the
			// element is kept with its unedited text.
			while (iterator2.hasNext()) {
				String id2 = iterator2.next();
				String content2 = RelStructureSet.get(id2);
				if(content2.contains(id + ",") || content2.contains(id + ")")){
					ifcStructureId=id2;
					if (ifcStructureId!= null) {

						PartialInstancesSet.put(ifcStructureId,
					     RelStructureSet.get(ifcStructureId));
						parId.add(ifcStructureId);
						ifcStructureId=null;

					}
				}
				
			}

		}

		// The "IFCPROJECT" entry holds the project's id, so the text is fetched from instance.
		PartialInstancesSet.put(RelStructureSet.get("IFCPROJECT"),
				instance.get(RelStructureSet.get("IFCPROJECT")));
		parId.add(RelStructureSet.get("IFCPROJECT"));
		System.out.println(parId);

		// The walk reads the kept text, so the "IFCOWNERHISTORY" entry passes its id, in which the
		// pattern finds no reference.
		for (String key : parId) {
			if (!checkedInstance.containsKey(key))
				check(key, PartialInstancesSet.get(key));
		}
		// Every aggregation relation is kept whatever it references; check2 adds its references
		// one level deep.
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
	 * Depth first: stores each reference's entity text, recurses unless already checked, and marks
	 * ifcId only after its references.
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
	 * Adds the text of each direct reference without following theirs; checkedInstance is left
	 * unchanged.
	 */
	public void check2(String ifcId, String content) {
		Matcher mm = p.matcher(content);
		while (mm.find()) {
			String refer = mm.group().substring(1);
			PartialInstancesSet.put(refer, instance.get(refer));
		}

	}

}
