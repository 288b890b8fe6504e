/*
 * Compares two graphs given as point-signature and edge-signature maps, starting from each id in
 * relIdSet. Point looks up the second-graph id or ids that share the id's point signature, and
 * compareEdge checks the two edge-signature lists. When they are equal, the references in the two
 * contents are joined with "-" and passed to list. list walks the referenced level of both graphs
 * in step and recurses level by level, holding tentative pairs in vistedHash until a walk ends
 * cleanly and they move to matchMap. A mismatch puts first-graph ids into diffSet and queues their
 * references, and BianQuene feeds those back into Point.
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
 * One instance holds both graphs' maps and accumulates matchMap, diffSet, vistedHash and queue
 * across every call, since traverse never resets them.
 */
public class Com {
    LinkedHashSet<String> relIdSet;
    HashMap<String, String> checkedInstance;
    LinkedHashMap<String, String> instance;
    LinkedHashMap<String, String> instance2;
    LinkedHashMap<String, String> relInstance;
    LinkedHashSet<String> idSet;
    /**
     * In a content such as "(#12,#30)" this finds "(#12" and ",#30", and substring(1) turns them
     * into "#12" and "#30". A "#" that is not preceded by "(" or ",", and "#0" or "#05", do not
     * match.
     */
    Pattern p = Pattern.compile("([(,]#[1-9]\\d*)");
    /**
     * First-graph id mapped to the second-graph id it was matched with, filled only from
     * vistedHash once a walk ends without a mismatch.
     */
    HashMap<String, String> matchMap;
    HashMap<String, String> diffMap;
    HashSet<String> visited;
    HashMap<String, String> signaturePoint;
    /**
     * Id mapped to its list of edge signatures. compare sorts these lists in place.
     */
    HashMap<String, List<String>> signatureEdge;
    /**
     * Id mapped to its point signature. signaturePoint2 maps a signature to one second-graph id,
     * or to several joined by "-".
     */
    HashMap<String, String> signaturePointId;
    String strSignaturePoint;
    HashMap<String, String> signaturePoint2;
    HashMap<String, List<String>> signatureEdge2;
    HashMap<String, String> signaturePointId2;
    String strId;
    /**
     * Working strings of "-"-joined references that are shared by compareEdge and list. Each
     * compareEdge call overwrites them.
     */
    String strIdMain;
    String strIdFu;
    String strListMain;
    String strListFu;
    Pattern guid = Pattern.compile("'[a-zA-Z_0-9!#$%&^|*+,-./:;<=>?~`@]{22}'");
    /**
     * Tentative pairs from the current walk. They are copied into matchMap when the walk runs out
     * of edges or references, and cleared on a mismatch.
     */
    HashMap<String, String> vistedHash;
    Boolean aBoolean;
    List<HashMap<String, String>> VisitedList;
    HashSet<String> diffSet;
    /**
     * References still to be checked. compareEdge and list fill it, and BianQuene drains it.
     */
    Queue<String> queue = new LinkedList<>();

    /**
     * Keeps the given maps by reference, so compare's in-place sorting reorders the caller's edge
     * lists.
     */
    public Com(HashMap<String, String> signaturePoint, HashMap<String, List<String>> signatureEdge,
               HashMap<String, String> signaturePointId, HashMap<String, String> signaturePoint2,
               HashMap<String, List<String>> signatureEdge2, HashMap<String, String> signaturePointId2,
               LinkedHashSet<String> idSet, LinkedHashMap<String, String> instance,
               LinkedHashMap<String, String> instance2,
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

    /**
     * 遍历
     */
    public void traverse() {
        // Each id starts its own walk in the set's insertion order. Results from earlier walks
        // stay in place.
        for (String key : relIdSet) {
            Point(key, instance.get(key));
        }
    }

    /**
     * 匹配点签名,如果点签名相同，则判断边签名；如果点签名不同，则说明已不匹配
     *
     * @param ifcId   匹配点id
     * @param content 匹配点的内容
     */
    public void Point(String ifcId, String content) {
        strSignaturePoint = signaturePointId.get(ifcId);
        // An id whose point signature has no counterpart in the second graph ends up in neither
        // matchMap nor diffSet.
        if (signaturePoint2.containsKey(strSignaturePoint)) {
            strId = signaturePoint2.get(strSignaturePoint);
            // For strId "#4-#9", ifcId is compared against "#4" and then "#9". Both comparisons
            // run, and neither candidate is first put in vistedHash.
            if (strId.contains("-")) {
                String[] nums = strId.split("-");
                List<String> listSignature1 = signatureEdge.get(ifcId);
                for (int i = 0; i < nums.length; i++) {
                    String id = nums[i];
                    List<String> listSignature2 = signatureEdge2.get(id);
                    compareEdge(listSignature1, listSignature2, ifcId, id);
                }
            } else {
                // A single candidate is held as a pending pair until the walk decides.
                vistedHash.put(ifcId, strId);
                List<String> listSignature1 = signatureEdge.get(ifcId);
                List<String> listSignature2 = signatureEdge2.get(strId);
                compareEdge(listSignature1, listSignature2, ifcId, strId);
            }
        }
    }

    /**
     * 拆分数据，获取匹配信息
     *
     * @param strIdMain 边指向的点id，以"-"分隔
     * @param strIdFu   对应的另一组点id，以"-"分隔
     */
    public void list(String strIdMain, String strIdFu) {
        // strIdFu must hold at least as many "-"-separated ids as strIdMain, because ids are
        // paired by position.
        List<String> listSignature1 = new ArrayList<>();
        List<String> listSignature2 = new ArrayList<>();
        String content1 = "";
        String content2 = "";
        if (strIdMain.contains("-")) {
            String[] nums = strIdMain.split("-");
            String[] nums2 = strIdFu.split("-");
            for (int i = 0; i < nums.length; i++) {
                String id = nums[i];
                content1 += instance.get(id);
                // Only ids that have an edge list take part. For each one, its whole list becomes
                // a single string, so the comparison is between sets of neighbour lists. content1
                // still gains the content of ids that have no edges.
                if (signatureEdge.containsKey(id)) {
                    listSignature1.add(signatureEdge.get(id).toString());
                    String id2 = nums2[i];
                    content2 += instance2.get(id2);
                    listSignature2.add(signatureEdge2.get(id2).toString());
                    vistedHash.put(id, id2);
                }
            }
            //没有边签名时，将vistedHash中的点对记为匹配
            if (listSignature1.isEmpty()) {
                for (String key : vistedHash.keySet()) {
                    matchMap.put(key, vistedHash.get(key));
                }
                vistedHash.clear();
                BianQuene(queue);
            } else {
                // The parameters are reused to collect the next level's references.
                strIdFu = "";
                strIdMain = "";
                if (compare(listSignature1, listSignature2) == true) {
                    // With content1 "(#5,#6)(#8)", the loop builds "-#5-#6-#8", and substringAfter
                    // leaves "#5-#6-#8".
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
                    // The recursion goes one level deeper per call. It stops when a level has no
                    // edges, no references, or a mismatch.
                    list(strIdMain, strIdFu);
                    strIdFu = "";
                    strIdMain = "";
                } else {
                    // The whole level is recorded as different, the pairs waiting in vistedHash are
                    // dropped, and every reference of each id is queued for its own comparison.
                    vistedHash.clear();
                    for (int i = 0; i < nums.length; i++) {
                        diffSet.add(nums[i]);
                        Matcher m = p.matcher(instance.get(nums[i]));
                        while (m.find()) {
                            String refer = m.group().substring(1);
                            queue.offer(refer);
                        }
                    }
                    BianQuene(queue);
                }
            }
        } else if (strIdMain.equals("")) {
            for (String key : vistedHash.keySet()) {
                matchMap.put(key, vistedHash.get(key));
            }
            vistedHash.clear();
            BianQuene(queue);
        } else {
            // A single reference is compared directly, and compareEdge continues the walk from
            // there.
            compareEdge(signatureEdge.get(strIdMain), signatureEdge2.get(strIdFu), strIdMain, strIdFu);
        }
    }

    /**
     * 遍历
     */
    public void BianQuene(Queue<String> queue) {
        // Each polled id restarts at Point, which may queue more ids. Nested calls reached through
        // list can drain this same queue. Nothing here skips an id that was queued twice.
        while (!queue.isEmpty()) {
            String poll = queue.poll();
            Point(poll, instance.get(poll));
        }
    }

    /**
     * 判断点对应的边签名是否相同
     *
     * @param id             匹配点id
     * @param id2            对应匹配点的id
     */
    public void compareEdge(List<String> listSignature1, List<String> listSignature2, String id, String id2) {
        // When the edge lists are equal, the references of both contents are appended to the
        // fields, each prefixed by "-". substringAfter then drops the first prefix. A nested call
        // from list or BianQuene starts from empty fields, not from the caller's ids.
        strIdMain = "";
        strIdFu = "";
        if (compare(listSignature1, listSignature2) == true) {
            // Both contents must exist in instance and instance2, or the matcher throws on null.
            Matcher m = p.matcher(instance.get(id));
            while (m.find()) {
                String refer = m.group().substring(1);
                strIdMain = strIdMain + '-' + refer;
            }
            Matcher mm = p.matcher(instance2.get(id2));
            while (mm.find()) {
                String refer = mm.group().substring(1);
                strIdFu = strIdFu + '-' + refer;
            }
            if (!strIdMain.equals("")) {
                strIdFu = StringUtils.substringAfter(strIdFu, "-");
                strIdMain = StringUtils.substringAfter(strIdMain, "-");
                list(strIdMain, strIdFu);
                strIdFu = "";
                strIdMain = "";
            } else {
                // With no references, list moves the pairs waiting in vistedHash into matchMap.
                list("", "");
            }
        } else {
            // Only the first-graph id is recorded as different, and the pairs waiting in vistedHash
            // are dropped. Its references are queued, not compared here.
            diffSet.add(id);
            vistedHash.clear();
            Matcher m = p.matcher(instance.get(id));
            while (m.find()) {
                String refer = m.group().substring(1);
                queue.offer(refer);
            }

        }
    }


    /**
     * Adds ifcId to visited and then runs the same check as Point.
     */
    public void DFS(String ifcId, String content) {
        visited.add(ifcId);
        Point(ifcId, content);
    }

    /**
     * compare两个list是否相同
     */
    public static <T extends Comparable<T>> boolean compare(List<T> list1, List<T> list2) {
        // Both lists must be non-null. For ["b","a"] and ["a","b"], both are sorted to ["a","b"]
        // and the result is true. The sort reorders the callers' lists too.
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
