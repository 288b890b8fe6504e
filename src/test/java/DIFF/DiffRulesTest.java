package DIFF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashSet;

import org.junit.Before;
import org.junit.Test;

public class DiffRulesTest {
    private ReadFile readFile;

    @Before
    public void setUp() throws Exception {
        readFile = new ReadFile();
        readFile.read(new File(getClass().getResource("/sample.ifc").toURI()).getPath());
    }

    @Test
    public void readFileKeepsRelationsBesideAllInstances() {
        assertTrue(readFile.header.endsWith("ENDSEC;\r\nDATA;\r\n"));
        assertEquals(new LinkedHashSet<>(Arrays.asList("#32", "#33", "#34", "#47", "#48", "#49", "#54", "#63", "#64", "#65", "#66")),
                readFile.relIdSet);
        assertTrue(readFile.relInstance.get("#49").endsWith("$,(#41,#43,#44,#46),#27);"));
        assertEquals(readFile.relInstance.get("#49"), readFile.instance.get("#49"));
        assertEquals(50, readFile.instance.size());
    }

    @Test
    public void compressMergesRepeatsAndBuildsSignatures() {
        Compress compress = new Compress(readFile.relIdSet, readFile.instance, readFile.idSet, readFile.relInstance);
        compress.traverse();
        assertFalse(readFile.instance.containsKey("#42"));
        assertEquals("IFCWALL('VIKasdtYpHqZ0ZIafNpZmT',#5,'Wall B',$,$,#40,$,$);", readFile.instance.get("#43"));
        // references are stripped from the point signature; ids sharing one are joined by "-"
        assertEquals("IFCLOCALPLACEMENT(,);", compress.signaturePointId.get("#40"));
        assertEquals("#22-#26-#30-#40-#50", compress.signaturePoint.get(compress.signaturePointId.get("#40")));
        assertEquals(Arrays.asList("主IFCAXIS2PLACEMENT3D(,$,$);副IFCCARTESIANPOINT((0.,0.,0.));", "all1"),
                compress.signatureEdge.get("#25"));
    }
}
