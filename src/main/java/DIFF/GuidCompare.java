/*
 * Matches the instances of a first model against a second one, starting at each relationship
 * instance and following references depth first. Each instance reached is classified by its GUID,
 * its point signature and its sorted edge signatures. It goes into matchMap (first-model id to
 * second-model id) or into diffMap (to the second model's id for that GUID, or "NO"). The
 * signature maps must come from Compress runs on the two models. visited is shared across all
 * start points, so each instance is classified at most once.
 */
package DIFF;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GuidCompare {
    // 存储关系类id
    LinkedHashSet<String> relIdSet;
    HashMap<String, String> checkedInstance;
    LinkedHashMap<String, String> instance;
    LinkedHashMap<String, String> relInstance;
    LinkedHashSet<String> idSet;
    Pattern p = Pattern.compile("([(,]#[1-9]\\d*)");
    /**
     * First-model id to matching second-model id. An id lands here, in diffMap, or in neither when
     * its GUID is unknown to the second model and no candidate fits.
     */
    HashMap<String, String> matchMap;
    HashMap<String, String> diffMap;
    HashSet<String> visited;
    HashMap<String, String> signaturePoint;
    HashMap<String, List<String>> signatureEdge;
    HashMap<String, String> signaturePointId;
    String strSignaturePoint;
    HashMap<String, String> signaturePoint2;
    HashMap<String, List<String>> signatureEdge2;
    HashMap<String, String> signaturePointId2;
    String strId;
    String strId2;
    String strguid;
    Matcher guidm;
    Pattern guid = Pattern.compile("'[a-zA-Z_0-9!#$%&^|*+,-./:;<=>?~`@]{22}'");
    HashMap<String, String> guidId1;
    HashMap<String, String> guidId2;

    /**
     * Reset before each candidate loop and read right after it, before DFS recurses, so nested
     * calls cannot change it between the set and the read.
     */
    Boolean aBoolean;

    public GuidCompare(HashMap<String, String> signaturePoint, HashMap<String, List<String>> signatureEdge, HashMap<String, String> signaturePointId, HashMap<String, String> signaturePoint2, HashMap<String, List<String>> signatureEdge2, HashMap<String, String> signaturePointId2, LinkedHashSet<String> idSet, LinkedHashMap<String, String> instance, LinkedHashSet<String> relIdSet, LinkedHashMap<String, String> relInstance,HashMap<String, String> guidId1, HashMap<String, String> guidId2) {
        this.relIdSet = relIdSet;
        this.instance = instance;
        this.idSet = idSet;
        this.relInstance = relInstance;
        this.signatureEdge = signatureEdge;
        this.signaturePoint = signaturePoint;
        this.signaturePointId = signaturePointId;
        this.signatureEdge2 = signatureEdge2;
        this.signaturePoint2 = signaturePoint2;
        this.signaturePointId2 = signaturePointId2;
        this.guidId1=guidId1;
        this.guidId2=guidId2;
        aBoolean=false;
        checkedInstance = new HashMap<>();
        visited = new HashSet<>();
        matchMap = new HashMap<>();
        diffMap= new HashMap<>();
    }


    public void traverse() {
        for (String relId : relIdSet) {
            if(!visited.contains(relId)) {
                DFS(relId, instance.get(relId));
            }
        }

    }

    public void DFS(String depId, String depContent) {
        visited.add(depId);
        // 获得实例的点签名
        strSignaturePoint=signaturePointId.get(depId);
        // 查找实例中的guid
        guidm = guid.matcher(depContent);
        // Three cases follow: a GUID the second model knows, a GUID it does not know, and no GUID
        // at all.
        if  (guidm.find()){
            strguid = guidm.group();
            // strId2 is the second-model id carrying the same GUID.
            if (guidId2.containsKey(strguid)){
                strId2 = guidId2.get(strguid);
                if (signaturePoint2.containsKey(strSignaturePoint)) {
                    strId = signaturePoint2.get(strSignaturePoint);

                    // Several second-model instances share the point signature, e.g. "#30-#31"
                    // splits into "#30" and "#31".
                    if (strId.contains("-")) {//处理签名一致的多个实例
                        String[] nums = strId.split("-");//这里返回符合条件的实例id

                        List<String> listSignature1 = signatureEdge.get(depId);//深度遍历中已知的实例相当于父类

                        aBoolean = false;
                        for (int i = 0; i < nums.length; i++) {
                            // 获得可能id
                            String sonId = nums[i];//同签名实例id
                            // With a known GUID, only the candidate that carries it is compared;
                            // the others are skipped even if their edges would match.
                            if (sonId.equals(strId2)){
                                List<String> listSignature2;//相同签名实例相当于子类
                                listSignature2 = signatureEdge2.get(sonId);//获得对比文件中同签名实例的边签名集
                                //匹配一致引用
                                boolean area = compare(listSignature1, listSignature2);

                                if (area == true) {//找到匹配子类则跳出循环
                                    matchMap.put(depId, sonId);
                                    aBoolean=true;
                                    break;
                                }
                            }
                        }
                        // If the GUID's id is not among the candidates, or its edges differ, the
                        // GUID's id is recorded as the counterpart.
                        if (!aBoolean){
                            diffMap.put(depId, strId2);
                        }
                    } else if (strId.equals(strId2)
                            && compare(signatureEdge.get(depId), signatureEdge2.get(strId))) {
                        // The one instance with this signature matches when the GUID names it and
                        // its edges agree.
                        matchMap.put(depId, strId);
                    } else {
                        diffMap.put(depId, strId2);
                    }

                } else {
                    // The GUID is known but the point signature changed.
                    diffMap.put(depId, strId2);
                }
            }
            else{
                // GUID unknown to the second model: match by signature alone. If the signature is
                // missing or no candidate's edges fit, nothing is recorded.
                if (signaturePoint2.containsKey(strSignaturePoint)) {
                    strId = signaturePoint2.get(strSignaturePoint);

                    if (strId.contains("-")) {//处理签名一致的多个实例
                        String[] nums = strId.split("-");//这里返回符合条件的实例id

                        List<String> listSignature1 = signatureEdge.get(depId);//深度遍历中已知的实例相当于父类

                        for (int i = 0; i < nums.length; i++) {
                            // 获得可能id
                            String sonId = nums[i];//同签名实例id
                            List<String> listSignature2;//相同签名实例相当于子类
                            listSignature2 = signatureEdge2.get(sonId);//获得对比文件中同签名实例的边签名集
                            //匹配一致引用
                            boolean area = compare(listSignature1, listSignature2);

                            if (area == true) {//找到匹配子类则跳出循环
                                matchMap.put(depId, sonId);

                                break;
                            }
                        }

                    } else {
                        // A single candidate is accepted here without comparing edges.
                        matchMap.put(depId, signaturePoint2.get(strSignaturePoint));
                    }
                }
            }


        }
        else {
            // Instances without a GUID follow the same signature rules, but a failure is recorded
            // as "NO".
            if (signaturePoint2.containsKey(strSignaturePoint)) {//判断签名是否存在
                strId = signaturePoint2.get(strSignaturePoint);//其余同理

                if (strId.contains("-")) {//处理签名一致的多个实例
                    String[] nums = strId.split("-");//这里返回符合条件的实例id

                    List<String> listSignature1 = signatureEdge.get(depId);//深度遍历中已知的实例相当于父类

                    aBoolean=false;
                    for (int i = 0; i < nums.length; i++) {
                        // 获得可能id
                        String sonId = nums[i];//同签名实例id
                        List<String> listSignature2;//相同签名实例相当于子类
                        listSignature2 = signatureEdge2.get(sonId);//获得对比文件中同签名实例的边签名集
                        //匹配一致引用
                        boolean area = compare(listSignature1, listSignature2);

                        if (area == true) {//找到匹配子类则跳出循环
                            matchMap.put(depId, sonId);
                            aBoolean=true;
                            break;
                        }
                    }
                    if (!aBoolean){
                        diffMap.put(depId, "NO");
                    }

                } else {
                    // As in the unknown-GUID case, a lone candidate matches without an edge check.
                    matchMap.put(depId, signaturePoint2.get(strSignaturePoint));
                }
            }
            else{
                diffMap.put(depId,"NO");
            }}
        // Children are visited after the parent is classified, in reference order, and each one is
        // looked up in the first model's instance map.
        Matcher m = p.matcher(depContent);
        while (m.find()) {
            String sonId = m.group().substring(1);
            if (!visited.contains(sonId)) {
                DFS(sonId, instance.get(sonId));
            }
        }

    }

    /**
     * Sorts both lists in place, so the caller's stored lists are reordered, and both lists must
     * be non-null. Lists of different length fail at once: lists of 2 and 3 entries return false
     * without sorting.
     */
    public static <T extends Comparable<T>> boolean compare(List<T> a, List<T> b) {
        if (a.size() != b.size()) {
            return false;
        }

        Collections.sort(a);
        Collections.sort(b);

        for (int i = 0; i < a.size(); ++i) {
            if (!a.get(i).equals(b.get(i))) {
                return false;
            }
        }
        return true;
    }
}
