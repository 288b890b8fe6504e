/*
 * Removes instances whose text duplicates an earlier one and rewrites references so they point at
 * the surviving copy. check resolves each reference before finishing its own instance, so texts
 * are compared only after their references have been made canonical. checkedInstance maps every
 * visited id to the id kept for its text, and instance is edited in place.
 */
package Partial;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 功能：删除重复语句并且将把#XXX在代码里替换
 * **/

public class Compress {
	LinkedHashSet<String> idSet;
	HashMap<String, String> checkedInstance;
	LinkedHashMap<String, String> instance;
	HashMap<String, String> guidInstance;
	HashMap<String, String> contentMap1;// 存储instance-ID
	Pattern p = Pattern.compile("([(,]#[1-9]\\d*)");
	// 01234567890123456789012
	// 3FI0BtXMLAMvjdQsAVJQrg
	Pattern guid = Pattern
			.compile("'[a-zA-Z_0-9!#$%&^|*+,-./:;<=>?~`@]{22}'");
	Matcher guidm;

	public Compress(LinkedHashSet<String> idSet,
			LinkedHashMap<String, String> instance) {
		this.idSet = idSet;
		this.instance = instance;
		this.checkedInstance = new HashMap<>();
		this.contentMap1 = new HashMap<>();
		this.guidInstance = new HashMap<>();
	}

	public void traverse() {
		for (String key : idSet) {
			if (!checkedInstance.containsKey(key))
				check(key, instance.get(key));
		}
		System.out.println(checkedInstance.size());
	}

	public void check(String ifcId, String content) {
		Matcher m = p.matcher(content);
		while (m.find()) {
			String refer = m.group().substring(1);
			if (!checkedInstance.containsKey(refer))
				check(refer, instance.get(refer));

			// Example: if #9 duplicates #5, "IFCX(#9,#12)" becomes "IFCX(#5,#12)"; the "," or ")"
			// suffix keeps "#9" from touching "#95".
			String matchInstance = checkedInstance.get(refer);
			if (!refer.equals(matchInstance)) {
				if (content.contains(refer + ",")) {
					content = content.replace(refer + ",", matchInstance + ",");
				}
				if (content.contains(refer + ")")) {
					content = content.replace(refer + ")", matchInstance + ")");
				}
			}
		}
		removeRedundant(ifcId, content);
	}

	/**
	 * The first id seen with a given text wins; a later identical one maps to it and is removed
	 * from instance. guidInstance records kept text with every quoted 22-character token replaced
	 * by "GUID".
	 */
	public void removeRedundant(String ifcId, String content) {
		if (!contentMap1.containsKey(content)) {
			contentMap1.put(content, ifcId);
			checkedInstance.put(ifcId, ifcId);
			instance.replace(ifcId, content);
			guidm = guid.matcher(content);
			if (guidm.find()) {
				guidInstance.put(content.replaceAll(
						"'[a-zA-Z_0-9!#$%&^|*+,-./:;<=>?~`@]{22}'", "GUID"),
						ifcId);
			}
		} else {
			checkedInstance.put(ifcId, contentMap1.get(content));
			instance.remove(ifcId);
		}
	}

}
