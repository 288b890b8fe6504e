/*
 * Removes duplicate instances from one parsed model and builds the signatures used to compare it
 * with another. traverse runs three passes in a fixed order. check walks each id depth first,
 * rewrites references to the surviving id of each duplicate group and drops repeats through
 * removeRedundant. shuruSign then gives every survivor a point signature, which is its text with
 * reference ids stripped. shuruSignEdge last pairs each survivor's point signature with those of
 * its references. The instance map passed in is the caller's own object and is changed in place,
 * so the caller sees the deduplicated, rewritten contents afterwards.
 */
package DIFF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Compress {



    // 存储关系类id
    public LinkedHashSet<String> relIdSet;
    /**
     * Maps every checked id to its surviving id: itself when its rewritten content was new,
     * otherwise the earlier id with the same content. A key here means the id needs no further
     * check.
     */
    public HashMap<String, String> checkedInstance;
    public LinkedHashMap<String, String> instance;
    public HashMap<String, String> guidInstance;

    public HashMap<String, String> guidId;
    /**
     * Rewritten content to the first id that had it; a lookup hit here is what marks an instance
     * as a duplicate.
     */
    public HashMap<String, String> contentMap1;
    public LinkedHashMap<String, String> relInstance;
    public LinkedHashSet<String> idSet;
    /**
     * Matches one reference together with its leading '(' or ','; group().substring(1) leaves just
     * the id, e.g. "#12" from ",#12".
     */
    Pattern p = Pattern.compile("([(,]#[1-9]\\d*)");
    Pattern guid = Pattern.compile("'[a-zA-Z_0-9!#$%&^|*+,-./:;<=>?~`@]{22}'");
    Matcher guidm;
    Matcher mm;
    /**
     * Point signature to the ids sharing it, joined with '-', e.g. "#30-#31" when two survivors
     * differ only in their references.
     */
    public HashMap<String, String> signaturePoint;
    public HashMap<String, List<String>> signatureEdge;
    public String strSignaturePoint;
    public String strSignatureEdge;
    public List<String> listSignatureEdge;
    public List<String> listEdgeId;
    /**
     * Id to its point signature. shuruSignEdge reads it for the instance and for each reference,
     * so shuruSign must have run for all survivors first.
     */
    public HashMap<String, String> signaturePointId;
    public String strId;

    public Compress( LinkedHashSet<String> relIdSet,LinkedHashMap<String, String> instance, LinkedHashSet<String> idSet, LinkedHashMap<String, String> relInstance) {
        this.relIdSet = relIdSet;
        this.instance = instance;
        this.idSet = idSet;
        this.relInstance = relInstance;
        checkedInstance = new HashMap<>();
        contentMap1 =new HashMap<>();
        guidInstance=new HashMap<>();
        guidId=new HashMap<>();
        signaturePoint = new HashMap<>();

        signatureEdge = new HashMap<>();
        listSignatureEdge = new ArrayList<>();
        listEdgeId = new ArrayList<>();
        signaturePointId = new HashMap<>();
    }


    public void traverse() {
        // 遍历所有实例，将重复实例记录下来
        for (String id : idSet) {
            // idSet still holds ids that check has already reached as some parent's child; those
            // are skipped here.
            if (!checkedInstance.containsKey(id)) {
                check(id, instance.get(id));
            }
        }
        // Runs after all checks, so only survivors, with their rewritten text, are signed.
        for (String s : instance.keySet()) {
            shuruSign(s,instance.get(s));
        }
        // A separate pass because each edge signature needs the point signatures of the referenced
        // instances, which all exist only after the previous loop.
        for (String s : instance.keySet()) {
            shuruSignEdge(s,instance.get(s));
        }

    }

    public void check(String depId, String depContent) {
        // 找出dep所对应实例中所引用的ifc实体
        Matcher m = p.matcher(depContent);
        strSignaturePoint = depContent;

        while (m.find()) {
            String sonId = m.group().substring(1);
            // Children are checked before the parent is rewritten, so their surviving id is known.
            // A child already in checkedInstance is not walked again, which avoids repeat walks of
            // shared subtrees.
            if (!checkedInstance.containsKey(sonId) && instance.containsKey(sonId)) {
                check(sonId, instance.get(sonId));
            }
            String checkedSonId = checkedInstance.get(sonId);
            listEdgeId.add(sonId);
            // Only references whose child collapsed into an earlier id are rewritten. For example,
            // with #9 a duplicate of #5, "(#9,$)" becomes "(#5,$)"; the ',' or ')' suffix keeps #9
            // from matching inside #91.
            if (!sonId.equals(checkedSonId)) {
                if (depContent.contains(sonId + ",")) {
                    // 将引用替换为去重后的实例id
                    depContent = depContent.replace(sonId + ",", checkedSonId + ",");
                }
                if (depContent.contains(sonId + ")")) {
                    // 将引用替换为去重后的实例id
                    depContent = depContent.replace(sonId + ")", checkedSonId + ")");
                }
            }
        }

        // Dedup works bottom-up: two parents whose children were duplicates now have identical
        // text and collapse as well.
        removeRedundant(depId, depContent);
    }
    public void shuruSign(String depId, String depContent) {//输入签名参数

        Matcher mm = p.matcher(depContent);
        strSignaturePoint = depContent;
        while (mm.find()){
            String sonId = mm.group().substring(1);
            // Strips each reference id but keeps its separator, so "IFCLOCALPLACEMENT(#12,#40)"
            // becomes "IFCLOCALPLACEMENT(,)".
            strSignaturePoint= strSignaturePoint.replace(sonId+",",",").replace(sonId+")",")");
        }
        if (!signaturePoint.containsKey(strSignaturePoint)){
            signaturePoint.put(strSignaturePoint,depId);
        }
        else{
            // A repeated signature appends the id, e.g. "#30" becomes "#30-#31"; readers split the
            // value on '-'.
            strId = signaturePoint.get(strSignaturePoint)+"-"+depId;
            signaturePoint.put(strSignaturePoint,strId);
        }
        signaturePointId.put(depId,strSignaturePoint);
    }

    /**
     * The edge signature has one "主<own signature>副<child signature>" entry per reference and an
     * "all<n>" entry, so lists for different reference counts never compare equal. The list is
     * sorted, so its text does not depend on the order of the references.
     */
    public void shuruSignEdge(String depId, String depContent){//输入签名参数
        // A fresh list per call is needed because the list object itself is stored in
        // signatureEdge; reusing one would make every entry share it.
        listSignatureEdge = new ArrayList<>();
        listEdgeId = new ArrayList<>();
        strSignatureEdge = "";
        Matcher mm = p.matcher(depContent);
        while (mm.find()) {
            String sonId = mm.group().substring(1);
            listEdgeId.add(sonId);
        }
        for (String sonId : listEdgeId) {
            // The parent half is the same for every entry. The child half names the referenced
            // instance by its point signature, so edges compare without ids.
            strSignatureEdge = "主"+signaturePointId.get(depId) + "副" + signaturePointId.get(sonId);
            listSignatureEdge.add(strSignatureEdge);
        }
        listSignatureEdge.add("all"+listEdgeId.size());
        // "all<n>" sorts ahead of the "主" entries, since 'a' is below that character in UTF-16
        // order.
        Collections.sort(listSignatureEdge);
        if (listEdgeId != null){
            signatureEdge.put(depId,listSignatureEdge);
        }
    }
    public void removeRedundant(String depId, String depContent) {
        // 判断depContent定义的实体是否重复
        // 找到重复的实例，记录，同时删除重复的实体
        if (!contentMap1.containsKey(depContent)) {
            // Only unique contents get GUID entries. A removed duplicate has the same text as its
            // survivor, so its GUID is already recorded under the survivor's id.
            contentMap1.put(depContent, depId);
            // 记录不重复实体的最终id
            checkedInstance.put(depId, depId);
            // 将已检查的实例替换(实例引用情况已改编)
            instance.replace(depId, depContent);
            guidm = guid.matcher(depContent);
            if (guidm.find()){
                // guidId maps the quoted GUID to the id. In guidInstance the key is the content
                // with its 22-character quoted GUID replaced by "GUID".
                guidId.put(guidm.group(), depId);
                guidInstance.put(depContent.replaceAll("'[a-zA-Z_0-9!#$%&^|*+,-./:;<=>?~`@]{22}'","GUID"),depId);
                //获得切割guid后的签名，并获得其最终id
            }

        } else {
            // 记录重复实例对应的最终id
            checkedInstance.put(depId, contentMap1.get(depContent));
            // 删除重复实例
            instance.remove(depId);
        }
    }
}
