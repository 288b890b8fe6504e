package Partial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashSet;

import org.junit.Before;
import org.junit.Test;

public class PartialRulesTest {
	private ReadFile readFile;

	@Before
	public void setUp() throws Exception {
		readFile = new ReadFile();
		readFile.read(new File(getClass().getResource("/sample.ifc").toURI()).getPath());
	}

	@Test
	public void readFileKeepsHeaderAndJoinsContinuedInstance() {
		assertTrue(readFile.header.startsWith("ISO-10303-21;\r\nHEADER;\r\n"));
		assertTrue(readFile.header.endsWith("ENDSEC;\r\nDATA;\r\n"));
		assertFalse(readFile.header.contains("#1="));
		assertEquals("IFCRELCONTAINEDINSPATIALSTRUCTURE('2NGB8etdaxy5nygSxPj$Fb',#5,'Level 1 elements',$,(#41,#43,#44,#46),#27);",
				readFile.instance.get("#49"));
		assertEquals(50, readFile.instance.size());
		assertFalse(readFile.instance.containsKey("ENDSEC;"));
	}

	@Test
	public void compressMergesRepeatsAndPointsReferencesAtKeptId() {
		new Compress(readFile.idSet, readFile.instance).traverse();
		assertFalse(readFile.instance.containsKey("#24"));
		assertFalse(readFile.instance.containsKey("#42"));
		assertFalse(readFile.instance.containsKey("#62"));
		assertEquals("IFCAXIS2PLACEMENT3D(#8,$,$);", readFile.instance.get("#25"));
		assertEquals("IFCWALL('VIKasdtYpHqZ0ZIafNpZmT',#5,'Wall B',$,$,#40,$,$);", readFile.instance.get("#43"));
		assertTrue(readFile.instance.get("#65").endsWith("(#51,#53),#60);"));
		// an instance with no repeated reference keeps its text
		assertEquals("IFCAXIS2PLACEMENT3D(#8,#9,#10);", readFile.instance.get("#11"));
		assertEquals(47, readFile.instance.size());
	}

	@Test
	public void classificationSortsTypesIntoElementMaterialAndStructureSets() {
		ClassfiCation c = new ClassfiCation(readFile.idSet, readFile.instance,
				new LinkedHashSet<>(Arrays.asList("IFCWALL", "IFCDOOR", "IFCSLAB", "IFCWINDOW", "IFCWALLSTANDARDCASE")));
		c.traverse();
		assertEquals(new LinkedHashSet<>(Arrays.asList("#41", "#43", "#44", "#46", "#51", "#52", "#53", "IFCOWNERHISTORY")),
				c.ElementSet.keySet());
		assertEquals("#5", c.ElementSet.get("IFCOWNERHISTORY"));
		assertEquals(new LinkedHashSet<>(Arrays.asList("#63", "#64", "#65", "#66")), c.RelMateriaSet.keySet());
		assertEquals(new LinkedHashSet<>(Arrays.asList("IFCPROJECT", "#32", "#33", "#34", "#45", "#47", "#48", "#49", "#54")),
				c.StructureSet.keySet());
		assertEquals("#13", c.StructureSet.get("IFCPROJECT"));
	}
}
