/*
 * Builds a partial model in PartialInstancesSet from entity texts that have already been sorted
 * into wanted elements, material relations and structure relations. traverse keeps each wanted
 * element. It then keeps the material relations that reference one, with the references of other
 * objects blanked, and the structure relations that reference one, plus the project. Last, check
 * follows references recursively from everything kept, and checkedInstance prevents walking an id
 * twice. Every aggregation relation is also kept, together with its direct references.
 */
package Partial;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class BeiyExtract {
	public LinkedHashSet<String> idSet;
	public HashMap<String, String> checkedInstance;
	public LinkedHashMap<String, String> instance;
	public HashMap<String, String> guidInstance;
	public HashMap<String, String> contentMap1;
	public LinkedHashSet<String> parId;
	public LinkedHashMap<String, String> ElementSet;// 需要提取的构件
	public HashMap<String, String> PartialInstancesSet;// 存储得到的部分模型
	public HashMap<String, String> RelMaterialSet;// 构件中的RelAssociatesMaterial类型
	public LinkedHashSet<String> ElementIdSet;// 需要提取的构件的Id
	public LinkedHashMap<String, String> RelStructureSet;// 不同层的RelAggregtes
	// 以及RelContainedInSpatialstructure
	public String ifcMaterialId;
	public String ifcStructureId;
	/**
	 * Finds a reference written right after "(" or ","; substring(1) drops that character, so
	 * "IFCWALL('a',#5,(#7))" yields "#5" and "#7". Ids starting with 0 and references preceded by
	 * a space are not matched.
	 */
	Pattern p = Pattern.compile("([(,]#[1-9]\\d*)");
	// 01234567890123456789012
	// 3FI0BtXMLAMvjdQsAVJQrg
	Pattern guid = Pattern
			.compile("'[a-zA-Z_0-9!#$%&^|*+,-./:;<=>?~`@]{22}'");

	public BeiyExtract(LinkedHashSet<String> idSet,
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

		// 首先需要确定提取的构件
		// 第一层对照，直接获取构件本身
		Iterator<String> iterator = ElementSet.keySet().iterator();
		while (iterator.hasNext()) {
			String id = iterator.next();// ifcId
			String content = ElementSet.get(id);// 实体内容
			// Copying ElementSet also copies its "IFCOWNERHISTORY" entry, whose value is the owner
			// history id rather than entity text.
			PartialInstancesSet.put(id, content);
			parId.add(id);
		}

		// 2)获取引用构件的RelAssociatesMaterial对象
		Iterator<String> iterator1 = RelMaterialSet.keySet().iterator();
		while (iterator1.hasNext()) {
			String id1 = iterator1.next();// rel
			String content1 = RelMaterialSet.get(id1);
			// The matcher keeps scanning the original text while content1 is rebuilt, so blanking
			// one reference does not shift later finds.
			Matcher m = p.matcher(content1);
			while (m.find()) {
				String refer = m.group().substring(1);
				// One matching reference keeps the relation. The references of other objects are
				// blanked, so check does not pull them in; the owner history and the material stay.
				if (ElementSet.keySet().contains(refer)) {
					parId.add(id1);
				} else if (!refer.equals(ElementSet.get("IFCOWNERHISTORY"))
						&& !StringUtils.startsWith(instance.get(refer), "IFCMATERIAL")) {
					content1 = content1.replace(refer + ",", " ,").replace(refer + ")", " )");
				}
			}
			// The relation is stored only after all its references are scanned, so the stored text
			// already carries the blanks.
			if (parId.contains(id1)) {
				PartialInstancesSet.put(id1, content1);
			}
		}

		// 3)第二个表，找到引用构件的Structure对象
		Iterator<String> iterator2 = RelStructureSet.keySet().iterator();
		while (iterator2.hasNext()) {
			String id2 = iterator2.next();// rel
			String content2 = RelStructureSet.get(id2);
			Matcher m = p.matcher(content2);
			while (m.find()) {
				String refer = m.group().substring(1);
				// Structure relations are stored unedited; one that references several wanted
				// elements is simply put again with the same text.
				if (ElementSet.keySet().contains(refer)) {
					PartialInstancesSet.put(id2, content2);
					parId.add(id2);
				}
			}
			System.out.println(content2);

		}
		// The "IFCPROJECT" entry of RelStructureSet holds the project's id, not its text, so the
		// text is looked up in instance.
		PartialInstancesSet.put(RelStructureSet.get("IFCPROJECT"),
				instance.get(RelStructureSet.get("IFCPROJECT")));
		parId.add(RelStructureSet.get("IFCPROJECT"));
		System.out.println(parId);

		// The "IFCOWNERHISTORY" key is walked with the bare id as text, in which no "(" or ","
		// precedes the "#", so nothing is followed from it.
		for (String key : parId) {
			if (!checkedInstance.containsKey(key))
				check(key, PartialInstancesSet.get(key));
		}
		// Every aggregation relation is kept whatever it references, but its references are added
		// one level deep only.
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
	 * Depth first: each reference gets its entity text stored and is walked unless already
	 * checked, and ifcId is marked only after its references. For example, #10 → #11 → #12 stores
	 * #11 and #12 and marks #12, #11, #10 in that order. Recursion depth follows the length of the
	 * reference chain.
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
	 * Stores the entity text of each direct reference in content; their own references are not
	 * followed, and checkedInstance is left unchanged.
	 */
	public void check2(String ifcId, String content) {
		Matcher mm = p.matcher(content);
		while (mm.find()) {
			String refer = mm.group().substring(1);
			PartialInstancesSet.put(refer, instance.get(refer));
		}

	}

}
