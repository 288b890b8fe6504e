/*
 * Checks the stages of the Partial package on the sample. ReadFile splits the header from the
 * instances. Compress merges repeats in place and points references at the kept id. ClassfiCation
 * sorts the chosen element types and the instances related to them into element, material-relation
 * and structure maps. Oextrac and extractIfc then gather a submodel's instances from those maps.
 * Every stage shares readFile.idSet and readFile.instance, so running Compress earlier changes
 * what the later stages see.
 */
package Partial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class PartialRulesTest {
	/**
	 * The element type names handed to ClassfiCation as the types to pick out.
	 */
	static final List<String> TYPES = Arrays.asList("IFCWALL", "IFCDOOR", "IFCSLAB", "IFCWINDOW", "IFCWALLSTANDARDCASE");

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
		// The header stops before the first instance.
		assertFalse(readFile.header.contains("#1="));
		assertEquals("IFCRELCONTAINEDINSPATIALSTRUCTURE('2NGB8etdaxy5nygSxPj$Fb',#5,'Level 1 elements',$,(#41,#43,#44,#46),#27);",
				readFile.instance.get("#49"));
		assertEquals(50, readFile.instance.size());
		// The ENDSEC line that closes DATA is not taken as an instance.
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
		// Three merged ids leave 50 - 3 = 47 instances.
		assertEquals(47, readFile.instance.size());
	}

	@Test
	public void classificationSortsTypesIntoElementMaterialAndStructureSets() {
		ClassfiCation c = new ClassfiCation(readFile.idSet, readFile.instance, new LinkedHashSet<>(TYPES));
		c.traverse();
		// Besides element ids, ElementSet stores the owner-history type name keyed to its id #5.
		assertEquals(new LinkedHashSet<>(Arrays.asList("#41", "#43", "#44", "#46", "#51", "#52", "#53", "IFCOWNERHISTORY")),
				c.ElementSet.keySet());
		assertEquals("#5", c.ElementSet.get("IFCOWNERHISTORY"));
		assertEquals(new LinkedHashSet<>(Arrays.asList("#63", "#64", "#65", "#66")), c.RelMateriaSet.keySet());
		assertEquals(new LinkedHashSet<>(Arrays.asList("IFCPROJECT", "#32", "#33", "#34", "#45", "#47", "#48", "#49", "#54")),
				c.StructureSet.keySet());
		assertEquals("#13", c.StructureSet.get("IFCPROJECT"));
	}

	@Test
	public void earlierExtractorsKeepEditedRelationsAndWholeIds() {
		new Compress(readFile.idSet, readFile.instance).traverse();
		ClassfiCation storey = new ClassfiCation(readFile.idSet, readFile.instance, new LinkedHashSet<>(TYPES));
		// Restricts the classification to the elements of Level 2.
		storey.traverseByStorey("Level 2");
		Oextrac o = new Oextrac(readFile.idSet, readFile.instance, storey.IfcElementSet, storey.ElementSet,
				storey.RelMateriaSet, storey.StructureSet);
		o.traverse();
		// the storey reference is blanked in the text that is kept
		assertEquals("IFCRELCONTAINEDINSPATIALSTRUCTURE('MAvB5WnkyV0xKGFv4DrJn0',#5,'Level 2 elements',$,(#51,#52,#53), );",
				o.PartialInstancesSet.get("#54"));

		// a column #460 whose relations name neither door #46 nor any other chosen element
		readFile.getInstance("#460=IFCCOLUMN('SLsO$dQfMTLNgAqpDaRpne',#5,'Column',$,$,#40,$,$);");
		readFile.getInstance("#74=IFCRELASSOCIATESMATERIAL('PMqO4VQmClCk6OIBy1_rw5',#5,$,$,(#460),#61);");
		readFile.getInstance("#75=IFCRELCONTAINEDINSPATIALSTRUCTURE('wnUm0Hp_TCzqRuR8Zfu2Jo',#5,'Columns',$,(#460),#27);");
		// Classifies again over the whole model so that the added instances are seen.
		ClassfiCation all = new ClassfiCation(readFile.idSet, readFile.instance, new LinkedHashSet<>(TYPES));
		all.traverse();
		extractIfc e = new extractIfc(readFile.idSet, readFile.instance, all.IfcElementSet, all.ElementSet,
				all.RelMateriaSet, all.StructureSet);
		e.traverse();
		// The material relation #64 is still taken for its chosen elements.
		assertTrue(e.PartialInstancesSet.containsKey("#64"));
		for (String id : new String[] { "#74", "#75", "#460" }) {
			assertFalse(id, e.PartialInstancesSet.containsKey(id));
		}
	}
}
