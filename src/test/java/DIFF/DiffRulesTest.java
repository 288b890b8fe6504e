/*
 * Checks the DIFF pipeline on a bundled sample IFC file. ReadFile splits the sample into a header,
 * an instance map and the relation instances. Compress then merges repeated instances in place and
 * builds point and edge signatures plus a GUID index. Four comparers match the sample against a
 * renumbered, edited copy and report the matched and differing instances. setUp reads the sample
 * again for every test, so instances that Compress removes in one test are present again in the
 * next.
 */
package DIFF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashSet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DiffRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ReadFile readFile;

    @Before
    public void setUp() throws Exception {
        readFile = new ReadFile();
        readFile.read(new File(getClass().getResource("/sample.ifc").toURI()).getPath());
    }

    @Test
    public void readFileKeepsRelationsBesideAllInstances() {
        // The header keeps the CRLF line ends and runs through the DATA line.
        assertTrue(readFile.header.endsWith("ENDSEC;\r\nDATA;\r\n"));
        // Set equality ignores order, so this checks membership only.
        assertEquals(new LinkedHashSet<>(Arrays.asList("#32", "#33", "#34", "#47", "#48", "#49", "#54", "#63", "#64", "#65", "#66")),
                readFile.relIdSet);
        // #49 is written over two lines in the sample, and its text is kept whole up to the final
        // reference.
        assertTrue(readFile.relInstance.get("#49").endsWith("$,(#41,#43,#44,#46),#27);"));
        // Relation text is stored both in relInstance and in the general instance map.
        assertEquals(readFile.relInstance.get("#49"), readFile.instance.get("#49"));
        // Fifty instances are present before any merging.
        assertEquals(50, readFile.instance.size());
    }

    @Test
    public void compressMergesRepeatsAndBuildsSignatures() {
        Compress compress = compress(readFile);
        // Compress edits readFile.instance directly: #42 is gone, and wall #43's placement
        // reference reads #40.
        assertFalse(readFile.instance.containsKey("#42"));
        assertEquals("IFCWALL('VIKasdtYpHqZ0ZIafNpZmT',#5,'Wall B',$,$,#40,$,$);", readFile.instance.get("#43"));
        // references are stripped from the point signature; ids sharing one are joined by "-"
        assertEquals("IFCLOCALPLACEMENT(,);", compress.signaturePointId.get("#40"));
        // Five placements share one stripped text, so their ids are joined in this order under a
        // single signature key.
        assertEquals("#22-#26-#30-#40-#50", compress.signaturePoint.get(compress.signaturePointId.get("#40")));
        // removing "#5" leaves "#50" whole
        assertEquals("IFCWALLSTANDARDCASE('z7nS9y2bxas8xfW1HRyg5u',,'Wall C',$,$,,$,$);", compress.signaturePointId.get("#51"));
        // The GUID key keeps its surrounding quotes.
        assertEquals("#51", compress.guidId.get("'z7nS9y2bxas8xfW1HRyg5u'"));
        // The edge list of #25 starts with a marker, then pairs #25's own stripped signature with
        // that of the cartesian point it references, each behind its own prefix character.
        assertEquals(Arrays.asList("all1", "主IFCAXIS2PLACEMENT3D(,$,$);副IFCCARTESIANPOINT((0.,0.,0.));"),
                compress.signatureEdge.get("#25"));
    }

    /**
     * traverse must run before any signature map is read, and it mutates r.instance.
     */
    private Compress compress(ReadFile r) {
        Compress c = new Compress(r.relIdSet, r.instance, r.idSet, r.relInstance);
        c.traverse();
        return c;
    }

    @Test
    public void comparersMatchRenumberedCopyButWhatReachesAChange() throws Exception {
        // the copy is renumbered, one point moved and one wall renamed
        File file = tmp.newFile();
        // ReadFile keeps the File it read, so the copy starts from the exact sample text.
        String text = new String(Files.readAllBytes(readFile.file.toPath()), StandardCharsets.UTF_8);
        // Prefixing every "#" with "1" turns #40 into #140 and every reference with it, so ids
        // differ while structure stays. The coordinate and name edits are the only content
        // changes.
        Files.write(file.toPath(), text.replace("#", "#1").replace("(0.,0.,3000.)", "(0.,0.,3500.)")
                .replace("'Wall A'", "'Wall Z'").getBytes(StandardCharsets.UTF_8));
        ReadFile r2 = new ReadFile();
        r2.read(file.getPath());
        Compress c1 = compress(readFile);
        Compress c2 = compress(r2);
        // the point and the wall, and the instances that reach them through references
        LinkedHashSet<String> changed = new LinkedHashSet<>(Arrays.asList("#28", "#29", "#30", "#31", "#34", "#41", "#47",
                "#49", "#50", "#51", "#52", "#53", "#54", "#63", "#65", "#66"));

        // Both sides give their signatures and instances, but id sets, relations and GUID maps
        // come from the first file and from both GUID maps.
        Comm comm = new Comm(c1.signaturePoint, c1.signatureEdge, c1.signaturePointId, c2.signaturePoint, c2.signatureEdge,
                c2.signaturePointId, readFile.idSet, readFile.instance, r2.instance, readFile.relIdSet, readFile.relInstance,
                c1.guidId, c2.guidId);
        comm.traverse();
        // Thirty-one of the fifty instances match; the sixteen changed ones stay out.
        assertEquals(31, comm.matchMap.size());
        assertEquals(changed, comm.diffSet);

        Com com = new Com(c1.signaturePoint, c1.signatureEdge, c1.signaturePointId, c2.signaturePoint, c2.signatureEdge,
                c2.signaturePointId, readFile.idSet, readFile.instance, r2.instance, readFile.relIdSet, readFile.relInstance,
                c1.guidId, c2.guidId);
        com.traverse();
        // Com is expected to match exactly the same ids as Comm.
        assertEquals(comm.matchMap.keySet(), com.matchMap.keySet());

        Compare compare = new Compare(c1.signaturePoint, c1.signatureEdge, c1.signaturePointId, c2.signaturePoint,
                c2.signatureEdge, c2.signaturePointId, readFile.idSet, readFile.instance, r2.instance, readFile.relIdSet,
                readFile.relInstance, c1.guidId, c2.guidId);
        compare.traverse();
        assertEquals(comm.matchMap.keySet(), compare.matchMap.keySet());
        // Compare has to agree with Comm on both the matches and the differences.
        assertEquals(changed, compare.diffSet);

        // edges are compared one level deep; the GUID finds the renamed wall, whose point signature changed
        GuidCompare guid = new GuidCompare(c1.signaturePoint, c1.signatureEdge, c1.signaturePointId, c2.signaturePoint,
                c2.signatureEdge, c2.signaturePointId, readFile.idSet, readFile.instance, readFile.relIdSet,
                readFile.relInstance, c1.guidId, c2.guidId);
        guid.traverse();
        // Matching only one level deep, ten more instances match here than under the other
        // comparers, and only six are reported as differing.
        assertEquals(41, guid.matchMap.size());
        assertEquals(new LinkedHashSet<>(Arrays.asList("#28", "#29", "#41", "#47", "#49", "#63")), guid.diffMap.keySet());
    }
}
