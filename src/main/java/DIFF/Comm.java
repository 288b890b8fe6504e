/*
 * Decides for every first-graph id whether it matches a point in the second graph, skipping ids
 * that are already decided. match asks Point, which finds the candidate or candidates with the
 * same point signature and checks edge signatures through compareEdge. While the lists agree,
 * compareEdge and list walk the referenced levels of both graphs in step and return true or false
 * back up the chain. Tentative pairs sit in vistedHash and move to matchMap, and the ids into
 * visited, when a walk ends cleanly. Any failure is charged to ifcId, the id where the walk began,
 * which goes into diffSet and visited. The fields are public so callers read the results directly.
 */
package DIFF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Every map and result set is a public field, so callers can read matchMap and diffSet after
 * traverse returns.
 */
public class Comm {
    public LinkedHashSet<String> relIdSet;
    public HashMap<String, String> checkedInstance;
    public LinkedHashMap<String, String> instance;
    public LinkedHashMap<String, String> instance2;
    public LinkedHashMap<String, String> relInstance;
    public LinkedHashSet<String> idSet;
    /**
     * Captures "(#12" and ",#30" from "(#12,#30)". substring(1) then yields the references "#12"
     * and "#30".
     */
    Pattern p = Pattern.compile("([(,]#[1-9]\\d*)");
    /**
     * First-graph id mapped to its matched second-graph id.
     */
    public HashMap<String, String> matchMap;
    public HashMap<String, String> diffMap;
    /**
     * Ids already decided. An id enters it when it is found different, or when list flushes its
     * pair into matchMap. traverse skips these ids.
     */
    public HashSet<String> visited;
    public HashMap<String, String> signaturePoint;
    public HashMap<String, List<String>> signatureEdge;
    public HashMap<String, String> signaturePointId;
    public String strSignaturePoint;
    public HashMap<String, String> signaturePoint2;
    public HashMap<String, List<String>> signatureEdge2;
    public HashMap<String, String> signaturePointId2;
    public String strId;
    public String strIdMain;
    public String strIdFu;
    public String strListMain;
    public String strListFu;
    Pattern guid = Pattern.compile("'[a-zA-Z_0-9!#$%&^|*+,-./:;<=>?~`@]{22}'");
    /**
     * Pending pairs of the current walk. They are flushed into matchMap on success and cleared on
     * failure.
     */
    public HashMap<String, String> vistedHash;
    public Boolean aBoolean;
    public List<HashMap<String, String>> VisitedList;
    public HashSet<String> diffSet;
    /**
     * Queue read by BianQuene, which runs match on each id it polls.
     */
    public Queue<String> queue = new LinkedList<>();

    /**
     * Keeps the given maps by reference, so compare's in-place sorting reorders the caller's edge
     * lists.
     */
    public Comm(HashMap<String, String> signaturePoint, HashMap<String, List<String>> signatureEdge,
                HashMap<String, String> signaturePointId, HashMap<String, String> signaturePoint2,
                HashMap<String, List<String>> signatureEdge2,
                HashMap<String, String> signaturePointId2, LinkedHashSet<String> idSet,
                LinkedHashMap<String, String> instance, LinkedHashMap<String, String> instance2,
                LinkedHashSet<String> relIdSet, LinkedHashMap<String, String> relInstance,
                HashMap<String, String> guidId1, HashMap<String, String> guidId2) {
        this.relIdSet = relIdSet;
        this.instance = instance;
        this.instance2 = instance2;
        this.idSet = idSet;
        this.relInstance = relInstance;
        this.signatureEdge = signatureEdge;
        this.signaturePoint = signaturePoint;
        this.signaturePointId = signaturePointId;
        this.signatureEdge2 = signatureEdge2;
        this.signaturePoint2 = signaturePoint2;
        this.signaturePointId2 = signaturePointId2;
        aBoolean = false;
        strIdMain = "";
        strIdFu = "";
        this.checkedInstance = new HashMap<>();
        this.visited = new HashSet<>();
        this.matchMap = new HashMap<>();
        this.diffMap = new HashMap<>();
        this.VisitedList = new ArrayList<>();
        this.vistedHash = new HashMap<>();
        this.diffSet = new HashSet<>();
    }

    public void traverse() {
        // Walks every instance key in insertion order. An id already matched or marked during an
        // earlier id's walk is skipped.
        for (String key : instance.keySet()) {
            if (!visited.contains(key)) {
                match(key, instance.get(key));
            }
        }
    }

    /**
     * 对邻接关系进一步匹配
     */
    public void match(String id, String content) {
        // Point also returns false when no second-graph id shares the signature, so such ids are
        // recorded as different as well.
        Boolean boo = Point(id, content);
        if (boo == false) {
            diffSet.add(id);
            visited.add(id);
        }
    }

    /**
     * 匹配点签名，如果相同，则对应匹配边；如果不同，则已不匹配
     *
     * @param ifcId   匹配点id
     * @param content 匹配点的内容
     */
    public Boolean Point(String ifcId, String content) {
        strSignaturePoint = signaturePointId.get(ifcId);
        if (signaturePoint2.containsKey(strSignaturePoint)) {
            strId = signaturePoint2.get(strSignaturePoint);
            // The single-candidate case records the pair as pending before any check.
            if (strId.contains("-") == false) {
                vistedHash.put(ifcId, strId);
                // Only the first graph's edge map is consulted here. An id with no entry there is
                // matched to its candidate directly, and it is not added to visited.
                if (signatureEdge.containsKey(ifcId)) {
                    List<String> listSignature1 = signatureEdge.get(ifcId);
                    List<String> listSignature2 = signatureEdge2.get(strId);
                    Boolean boll2 = compareEdge(listSignature1, listSignature2, ifcId, strId, ifcId);
                    return boll2;
                } else {
                    matchMap.put(ifcId, strId);
                    return true;//两个孤立点才能匹配上
                }
            } else {
                String[] nums = strId.split("-");
                List<String> listSignature1 = signatureEdge.get(ifcId);
                for (int i = 0; i < nums.length; i++) {
                    String id = nums[i];
                    // Each candidate waits in vistedHash like a single one. A failed candidate drops
                    // its pairs and marks ifcId different; a later match takes that mark back.
                    vistedHash.put(ifcId, id);
                    List<String> listSignature2 = signatureEdge2.get(id);
                    Boolean bol = compareEdge(listSignature1, listSignature2, ifcId, id, ifcId);
                    if (bol == true) {
                        diffSet.remove(ifcId);
                        return true;
                    }
                }
            }
        }
        // Reached when the signature has no counterpart, or when every candidate failed.
        return false;
    }


    /**
     * 匹配边签名，如果相同，则进一步比较边指向的点；如果不相同，则已不匹配。
     *
     * @param id             匹配点id
     * @param id2            对应匹配点的id
     */
    public Boolean compareEdge(List<String> listSignature1, List<String> listSignature2, String id, String id2, String ifcId) {
        // A nested call from list starts from empty fields, not from the caller's ids.
        strIdMain = "";
        strIdFu = "";
        // Two empty lists count as a match. The pair recorded is the one pending for ifcId, not
        // for id.
        if (listSignature1.isEmpty() && listSignature2.isEmpty()) {
            matchMap.put(ifcId, vistedHash.get(ifcId));
            return true;
        }
        if (compare(listSignature1, listSignature2) == true) {
            // Both contents must be present in instance and instance2.
            Matcher mm = p.matcher(instance.get(id));
            while (mm.find()) {
                String refer = mm.group().substring(1);
                strIdMain = strIdMain + '-' + refer;
            }
            Matcher mmm = p.matcher(instance2.get(id2));
            while (mmm.find()) {
                String refer = mmm.group().substring(1);
                strIdFu = strIdFu + '-' + refer;
            }
            if (!strIdMain.equals("")) {
                strIdFu = StringUtils.substringAfter(strIdFu, "-");
                strIdMain = StringUtils.substringAfter(strIdMain, "-");
                // The result of the deeper levels becomes this call's result.
                Boolean bo = list(strIdMain, strIdFu, ifcId);
                strIdFu = "";
                strIdMain = "";
                return bo;
            } else {
                // Equal edges but no references on the first side match ifcId's pending pair
                // immediately.
                matchMap.put(ifcId, vistedHash.get(ifcId));
                return true;
            }
        } else {
            // The failure is charged to ifcId, the point where the chain started, not to id, and
            // the pairs waiting in vistedHash are dropped.
            diffSet.add(ifcId);
            visited.add(ifcId);
            vistedHash.clear();
            return false;
        }
    }

    /**
     * 对边指向的点的信息进行拆分
     *
     * @param strIdMain config1中边指向的点信息
     * @param strIdFu   config2中边指向的点信息
     */
    public Boolean list(String strIdMain, String strIdFu, String ifcId) {
        List<String> listSignature1 = new ArrayList<>();
        List<String> listSignature2 = new ArrayList<>();
        String content1 = "";
        String content2 = "";
        // Ids are paired by position, e.g. "#3-#7" with "#4-#8" gives #3→#4 and #7→#8. Every pair
        // is recorded even without edges. Each side adds an edge list only for its own ids that
        // have one. content2 comes only from second-graph ids with edges, while content1 includes
        // every id.
        if (strIdMain.contains("-")) {
            String[] nums = strIdMain.split("-");
            String[] nums2 = strIdFu.split("-");
            for (int i = 0; i < nums.length; i++) {
                String id = nums[i];
                content1 += instance.get(id);
                if (signatureEdge.containsKey(id)) {
                    listSignature1.add(signatureEdge.get(id).toString());
                }
                String id2 = nums2[i];
                if (signatureEdge2.containsKey(id2)) {
                    content2 += instance2.get(id2);
                    listSignature2.add(signatureEdge2.get(id2).toString());
                }
                vistedHash.put(id, id2);
            }
            //没有边签名时，将vistedHash中的点对记为匹配
            if (listSignature1.isEmpty() && listSignature2.isEmpty()) {
                for (String key : vistedHash.keySet()) {
                    matchMap.put(key, vistedHash.get(key));
                    visited.add(key);
                }
                vistedHash.clear();
                return true;
            } else {
                strIdFu = "";
                strIdMain = "";
                // Equal neighbour lists move one level deeper, collecting the next references from
                // the concatenated contents.
                if (compare(listSignature1, listSignature2) == true) {
                    Matcher m = p.matcher(content1);
                    while (m.find()) {
                        String refer = m.group().substring(1);
                        strIdMain = strIdMain + '-' + refer;
                    }
                    Matcher mm = p.matcher(content2);
                    while (mm.find()) {
                        String refer = mm.group().substring(1);
                        strIdFu = strIdFu + '-' + refer;
                    }
                    strIdFu = StringUtils.substringAfter(strIdFu, "-");
                    strIdMain = StringUtils.substringAfter(strIdMain, "-");
                    return list(strIdMain, strIdFu, ifcId);
                } else {
                    // The mismatch is charged to the id where the walk started.
                    diffSet.add(ifcId);
                    visited.add(ifcId);
                    vistedHash.clear();
                    return false;
                }
            }
        } else if (strIdMain.equals("")) {
            for (String key : vistedHash.keySet()) {
                matchMap.put(key, vistedHash.get(key));
                visited.add(key);
            }
            vistedHash.clear();
        } else {
            // A single reference goes through compareEdge. That call has already recorded ifcId on
            // failure.
            Boolean b = compareEdge(signatureEdge.get(strIdMain), signatureEdge2.get(strIdFu), strIdMain, strIdFu, ifcId);
            if (b == false) {
                return false;
            }
        }
        return true;
    }

    /**
     * 遍历
     */
    public void BianQuene(Queue<String> queue) {
        // Unlike traverse, this method does not skip ids already in visited.
        while (!queue.isEmpty()) {

            String poll = queue.poll();
            match(poll, instance.get(poll));
        }
    }


    /**
     * Adds ifcId to visited and then runs Point, ignoring its result.
     */
    public void DFS(String ifcId, String content) {
        visited.add(ifcId);
        Point(ifcId, content);
    }

    /**
     * 判断两个list是否相等
     */
    public static <T extends Comparable<T>> boolean compare(List<T> list1, List<T> list2) {
        // Both lists must be non-null. They are sorted in place, then compared element by element,
        // so ["b","a"] equals ["a","b"].
        if (list1.size() != list2.size()) {
            return false;
        }
        Collections.sort(list1);
        Collections.sort(list2);

        for (int i = 0; i < list1.size(); i++) {
            if (!list1.get(i).equals(list2.get(i))) {
                return false;
            }
        }
        return true;
    }

}
