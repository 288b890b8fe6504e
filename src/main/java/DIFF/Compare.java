/*
 * Compares two graphs of point and edge signatures, starting from relIdSet and spreading outward
 * from any id that fails. match marks an id visited and asks Point, which checks the point
 * signature and then the edge signatures through compareEdge. While the lists agree, list walks
 * the referenced levels of both graphs in step. Pending pairs in vistedHash move to matchMap when
 * a level has no edges or references. When match fails, the id goes into diffSet and its
 * references are queued. BianQuene runs match on each queued id not yet visited, so the
 * differences spread outward until the queue empties.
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
 * One instance accumulates matchMap, diffSet, visited and queue across calls.
 */
public class Compare {
    LinkedHashSet<String> relIdSet;
    HashMap<String, String> checkedInstance;
    LinkedHashMap<String, String> instance;
    LinkedHashMap<String, String> instance2;
    LinkedHashMap<String, String> relInstance;
    LinkedHashSet<String> idSet;
    /**
     * "(#12,#30)" gives the matches "(#12" and ",#30". substring(1) strips the leading "(" or ",".
     */
    Pattern p = Pattern.compile("([(,]#[1-9]\\d*)");
    /**
     * First-graph id mapped to the second-graph id it matched.
     */
    HashMap<String, String> matchMap;
    HashMap<String, String> diffMap;
    /**
     * Ids already passed to match. BianQuene skips them.
     */
    HashSet<String> visited;
    HashMap<String, String> signaturePoint;
    HashMap<String, List<String>> signatureEdge;
    HashMap<String, String> signaturePointId;
    String strSignaturePoint;
    HashMap<String, String> signaturePoint2;
    HashMap<String, List<String>> signatureEdge2;
    HashMap<String, String> signaturePointId2;
    String strId;
    String strIdMain;
    String strIdFu;
    String strListMain;
    String strListFu;
    Pattern guid = Pattern.compile("'[a-zA-Z_0-9!#$%&^|*+,-./:;<=>?~`@]{22}'");
    /**
     * Tentative pairs of the current walk. They move to matchMap on success and are cleared on a
     * mismatch.
     */
    HashMap<String, String> vistedHash;
    Boolean aBoolean;
    List<HashMap<String, String>> VisitedList;
    /**
     * First-graph ids found different.
     */
    HashSet<String> diffSet;
    /**
     * References of ids that failed, waiting for BianQuene.
     */
    Queue<String> queue = new LinkedList<>();

    /**
     * Keeps the given maps by reference, so compare's in-place sorting reorders the caller's edge
     * lists.
     */
    public Compare(HashMap<String, String> signaturePoint, HashMap<String, List<String>> signatureEdge,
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

    public void traverse() {
        // Every id in relIdSet is matched, in insertion order, even if an earlier walk already
        // visited it.
        for (String key : relIdSet) {
            match(key, instance.get(key));
        }
    }

    public void match(String id, String content) {
        // Marking the id before the check stops BianQuene from entering it again during its own
        // spread.
        visited.add(id);
        Boolean boo = Point(id, content);
        if (boo == true) {
        } else {
            // Point also returns false when the signature has no counterpart. For content
            // "(#12,#30)", "#12" and "#30" are queued.
            diffSet.add(id);
            Matcher m = p.matcher(content);
            while (m.find()) {
                String refer = m.group().substring(1);
                queue.offer(refer);
            }
            // BianQuene calls match, which can call BianQuene again on the same queue. An inner
            // call may drain ids queued by the outer one. Ids already visited are not matched
            // again.
            BianQuene(queue);
        }
    }

    public Boolean Point(String ifcId, String content) {
        strSignaturePoint = signaturePointId.get(ifcId);
        if (signaturePoint2.containsKey(strSignaturePoint)) {
            strId = signaturePoint2.get(strSignaturePoint);
            // The first second-graph candidate whose edges match wins, and takes back the mark that
            // an earlier candidate's failure left in diffSet. If none matches, Point returns false.
            if (strId.contains("-")) {
                String[] nums = strId.split("-");
                List<String> listSignature1 = signatureEdge.get(ifcId);
                for (int i = 0; i < nums.length; i++) {
                    String id = nums[i];
                    List<String> listSignature2 = signatureEdge2.get(id);
                    Boolean bol = compareEdge(listSignature1, listSignature2, ifcId, id);
                    if (bol == true) {
                        diffSet.remove(ifcId);
                        return true;
                    }
                }
            } else {
                // The pair stays pending until the walk decides.
                vistedHash.put(ifcId, strId);
                List<String> listSignature1 = signatureEdge.get(ifcId);
                List<String> listSignature2 = signatureEdge2.get(strId);
                Boolean boll2 = compareEdge(listSignature1, listSignature2, ifcId, strId);
                if (boll2 == true) {
                    return true;
                }
            }
        }
        // Reached when the signature has no counterpart, or when no candidate's edges matched.
        return false;
    }

    /**
     * strIdFu must hold at least as many "-"-separated ids as strIdMain. Only ids that have a
     * first-graph edge list are paired into vistedHash.
     */
    public Boolean list(String strIdMain, String strIdFu) {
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
                return true;
            } else {
                strIdFu = "";
                strIdMain = "";
                // Equal neighbour lists move one level deeper through the concatenated contents.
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
                    Boolean bo = list(strIdMain, strIdFu);
                    strIdFu = "";
                    strIdMain = "";
                    return bo;
                } else {
                    // Nothing is added to diffSet here. The false returns through compareEdge and
                    // Point to match, which records the starting id.
                    vistedHash.clear();
                    return false;
                }

            }
        } else if (strIdMain.equals("")) {
            for (String key : vistedHash.keySet()) {
                matchMap.put(key, vistedHash.get(key));
            }
            vistedHash.clear();
        } else {
            // A single reference is checked through compareEdge, which continues the walk.
            Boolean b = compareEdge(signatureEdge.get(strIdMain), signatureEdge2.get(strIdFu), strIdMain, strIdFu);
            if (b == false) {
                return false;
            }
        }
        return true;
    }

    /**
     * Ids already visited are dropped without being compared.
     */
    public void BianQuene(Queue<String> queue) {
        while (!queue.isEmpty()) {

            String poll = queue.poll();
            if (!visited.contains(poll)) {
                match(poll, instance.get(poll));
            }

        }
    }

    public Boolean compareEdge(List<String> listSignature1, List<String> listSignature2, String id, String id2) {
        // A nested call from list starts from empty fields, not from the caller's ids.
        strIdMain = "";
        strIdFu = "";
        if (compare(listSignature1, listSignature2) == true) {
            Matcher m = p.matcher(instance.get(id));
            while (m.find()) {
                String refer = m.group().substring(1);
                strIdMain = strIdMain + '-' + refer;
            }
            // A second id missing from instance2 contributes no references instead of failing.
            if (instance2.containsKey(id2)) {
                Matcher mm = p.matcher(instance2.get(id2));
                while (mm.find()) {
                    String refer = mm.group().substring(1);
                    strIdFu = strIdFu + '-' + refer;
                }
            }
            // References on the first side lead to the next level. Otherwise true is returned and
            // the pending pairs stay in vistedHash.
            if (!strIdMain.equals("")) {
                strIdFu = StringUtils.substringAfter(strIdFu, "-");
                strIdMain = StringUtils.substringAfter(strIdMain, "-");
                Boolean bo = list(strIdMain, strIdFu);
                strIdFu = "";
                strIdMain = "";
                return bo;
            }


        } else {
            // Only the first-graph id is recorded, and the pairs waiting in vistedHash are dropped.
            // Its references stay queued until match next drains the queue.
            diffSet.add(id);
            vistedHash.clear();
            Matcher m = p.matcher(instance.get(id));
            while (m.find()) {
                String refer = m.group().substring(1);
                queue.offer(refer);
            }
            return false;
        }
        return true;
    }

    /**
     * Adds ifcId to visited and then runs Point, ignoring its result.
     */
    public void DFS(String ifcId, String content) {
        visited.add(ifcId);
        Point(ifcId, content);
    }

    /**
     * Both lists are sorted in place, then compared element by element, so ["b","a"] equals
     * ["a","b"]. A size difference returns false before any sorting.
     */
    public static <T extends Comparable<T>> boolean compare(List<T> list1, List<T> list2) {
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
