/*
 * Sorts parsed entities by the type name before the first "(" into the maps that the extractors
 * read. These are the material relations, the structure relations together with opening elements,
 * the wanted elements, and the ids of the project and owner history. traverse takes every entity
 * whose type is in IfcElementSet. traverseByStorey instead takes only those contained in one
 * building storey. The "IFCPROJECT" and "IFCOWNERHISTORY" entries are keyed by type name and hold
 * an id, not entity text.
 */
package Partial;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class ClassfiCation {
	public LinkedHashSet<String> idSet;
	public HashMap<String, String> RelMateriaSet;
	public LinkedHashMap<String, String> instance;
	public LinkedHashMap<String, String> StructureSet;
	public LinkedHashMap<String, String> ElementSet;
	public LinkedHashSet<String> IfcElementSet;
	public LinkedHashSet<String> ElementIdSet;
	public String storey;
	/**
	 * Matches a reference after "(" or ","; substring(1) then yields an id such as "#7".
	 */
	Pattern p = Pattern.compile("([(,]#[1-9]\\d*)");

	public ClassfiCation(LinkedHashSet<String> idSet,
			LinkedHashMap<String, String> instance,
			LinkedHashSet<String> IfcElementSet) {
		this.idSet = idSet;
		this.instance = instance;
		this.IfcElementSet = IfcElementSet;
		this.ElementSet = new LinkedHashMap<>();
		this.StructureSet = new LinkedHashMap<>();
		this.RelMateriaSet = new HashMap<>();
		this.ElementIdSet = new LinkedHashSet<>();

	}

	/**
	 * 拆分信息，将IfcRelAssociatesMaterial，RelAggregates,IfcOwnerHistory找出来
	 * 把IfcProject也找出来
	 * 
	 */
	public void traverse() {
		// 首先需要确定ElementSet,Rel的MaterialSet

		Iterator<String> iterator = instance.keySet().iterator();
		while (iterator.hasNext()) {
			String id = iterator.next();// ifcId
			String content = instance.get(id);// 实体内容
			// Example: "IFCWALL('a',#5);" gives the type "IFCWALL". The else-if order matters: a
			// type listed as a relation or opening is never stored as an element, even if
			// IfcElementSet holds it.
			String type = StringUtils.substringBefore(content, "(");

			if (type.equals("IFCRELASSOCIATESMATERIAL")) {
				RelMateriaSet.put(id, content);
			} else if (type.equals("IFCRELAGGREGATES")
					|| type.equals("IFCRELCONTAINEDINSPATIALSTRUCTURE")
					|| type.equals("IFCRELFILLSELEMENT")
					|| type.equals("IFCRELVOIDSELEMENT")
					|| type.equals("IFCOPENINGELEMENT")) {
				StructureSet.put(id, content);
			} else if (IfcElementSet.contains(type)) {
				ElementSet.put(id, content);
				ElementIdSet.add(id);
			} else if (type.equals("IFCPROJECT")) {
				// put overwrites, so with several projects the last one in file order is kept.
				StructureSet.put("IFCPROJECT", id);
			} else if (type.equals("IFCOWNERHISTORY")) {
				// The owner history id sits inside ElementSet; BeiyExtract and Oextrac read it
				// from there to leave its references unblanked.
				ElementSet.put("IFCOWNERHISTORY", id);
			}
		}
		System.out.println(StructureSet);
		System.out.println(StructureSet.keySet());
	}

	/**
	 * 按楼层拆分信息：先找出Structure对象与指定楼层，再从该楼层的空间包含关系中取出构件
	 * **/
	public void traverseByStorey(String storeyParam) {
		// 首先筛选出ifcRelaagrregrates与ifcRelAssociatesMaterial对象，他们是和楼层关系最大的对象
		// 筛选出ifcOwnerHistory与IfcProject对象

		// 判断提取构件的storey层，记录该楼层的id

		Iterator<String> iterator = instance.keySet().iterator();

		while (iterator.hasNext()) {
			String id = iterator.next();// ifcId
			String content = instance.get(id);// 实体内容
			String type = StringUtils.substringBefore(content, "(");

			if (type.equals("IFCRELASSOCIATESMATERIAL")) {
				RelMateriaSet.put(id, content);
			} else if (type.equals("IFCRELAGGREGATES")
					|| type.equals("IFCRELCONTAINEDINSPATIALSTRUCTURE")
					|| type.equals("IFCRELFILLSELEMENT")
					|| type.equals("IFCRELVOIDSELEMENT")
					|| type.equals("IFCOPENINGELEMENT")) {
				StructureSet.put(id, content);
			} else if (type.equals("IFCBUILDINGSTOREY")
					&& content.contains(storeyParam)) {// storey记录匹配楼层的ID
				storey = id;

			} else if (type.equals("IFCPROJECT")) {
				StructureSet.put("IFCPROJECT", id);
			} else if (type.equals("IFCOWNERHISTORY")) {
				ElementSet.put("IFCOWNERHISTORY", id);
			}
		}
		System.out.println(StructureSet);
		System.out.println(StructureSet.keySet());

		Matcher m;
		// 下一步筛选引用该楼层的IFCRELCONTAINEDINSPATIALSTRUCTURE
		// 筛选ElementSet对象
		for (String key : StructureSet.keySet()) {
			// The "IFCPROJECT" key holds an id, not entity text, so it is left out here.
			if (key != "IFCPROJECT") {
				String content = instance.get(key);
				String type = StringUtils.substringBefore(content, "(");
				// The trailing "," or ")" keeps storey "#1" from matching "#12"; the storey may
				// sit mid-list or last in the relation.
				if((type.equals("IFCRELCONTAINEDINSPATIALSTRUCTURE")&&content.contains(storey+','))
				||type.equals("IFCRELCONTAINEDINSPATIALSTRUCTURE")&&content.contains(storey+')')){
					
					System.out.println("烦烦烦" + content);
					// Every reference of the matching relation is examined, including its owner
					// history and the storey itself. Only those whose type is in IfcElementSet
					// become elements. For example, "(#20,#21)" adds both when each type is
					// listed.
					m = p.matcher(content);
					while (m.find()) {
						String refer = m.group().substring(1);
						String con = instance.get(refer);
						System.out.println(con);
						System.out.println(refer);
						String ty = StringUtils.substringBefore(con, "(");
						if(IfcElementSet.contains(ty)){
							ElementSet.put(refer,con);
							ElementIdSet.add(refer);							
						}
					}
				}
			}
		}

	}

}
