/*
 * Exercises MainFrame's static entry points. extractSubModel writes one .ifc into a folder for a
 * named storey, or for the whole model when the storey is empty. subModelCompare writes one .txt
 * report and appends a summary to the static messageTextArea. Each call gets a fresh
 * TemporaryFolder folder, and onlyFile finds the output while also asserting that exactly one file
 * has the suffix. messageTextArea is shared across calls, so compare clears it before each run so
 * that the regex sees only the latest count.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainFrameTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String sample;

	@Before
	public void setUp() throws Exception {
		sample = new File(getClass().getResource("/sample.ifc").toURI()).getPath();
	}

	/**
	 * Fails the test unless the folder holds exactly one file ending in the suffix.
	 */
	static File onlyFile(File folder, String suffix) {
		File[] files = folder.listFiles((dir, name) -> name.endsWith(suffix));
		assertEquals(1, files.length);
		return files[0];
	}

	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private File extractFile(String file, String storey) throws Exception {
		File folder = tmp.newFolder();
		MainFrame.extractSubModel(file, folder.getPath(), storey);
		return onlyFile(folder, ".ifc");
	}

	private String extract(String storey) throws Exception {
		return read(extractFile(sample, storey));
	}

	@Test
	public void extractWholeModelWritesElementsRelationsAndReferencesIntoFolder() throws Exception {
		// An empty storey name extracts the whole model.
		String out = extract("");
		assertTrue(out.startsWith("ISO-10303-21;\r\nHEADER;"));
		assertTrue(out.contains("FILE_SCHEMA(('IFC2X3'));\r\nENDSEC;\r\nDATA;\r\n"));
		// chosen elements of both storeys
		for (String id : new String[] { "#41=IFCWALLSTANDARDCASE", "#43=IFCWALL(", "#44=IFCSLAB", "#46=IFCDOOR",
				"#51=IFCWALLSTANDARDCASE", "#52=IFCWINDOW", "#53=IFCSLAB",
				// relations naming them, the project and what these reference
				"#47=IFCRELVOIDSELEMENT", "#48=IFCRELFILLSELEMENT", "#49=IFCRELCONTAINEDINSPATIALSTRUCTURE",
				"#54=IFCRELCONTAINEDINSPATIALSTRUCTURE", "#63=IFCRELASSOCIATESMATERIAL", "#13=IFCPROJECT",
				"#45=IFCOPENINGELEMENT", "#5=IFCOWNERHISTORY", "#1=IFCPERSON", "#60=IFCMATERIAL", "#7=IFCUNITASSIGNMENT" }) {
			// Prefixing "\r\n" requires the id to start a line, so only the definition matches,
			// not a reference or a longer id such as #410.
			assertTrue(id, out.contains("\r\n" + id));
		}
		// duplicates merged away, the joined two-line instance written whole
		assertFalse(out.contains("#62="));
		// #42 and #62 were merged into other instances and are not written out.
		assertFalse(out.contains("#42="));
		// The sample's #65 names #62; after merging it names the kept id #60.
		assertTrue(out.contains("#65=IFCRELASSOCIATESMATERIAL('x0W8b8Yw9xuqtW$M9ZA5p9',#5,$,$,(#51,#53),#60);"));
		assertTrue(out.contains("'Level 1 elements',$,(#41,#43,#44,#46),#27);"));
		assertTrue(out.endsWith("ENDSEC;\r\n\r\nEND-ISO-10303-21;"));
	}

	@Test
	public void extractOneStoreyKeepsOnlyThatStoreysElements() throws Exception {
		// Level 2 holds #51 to #53 and their containment relation #54.
		String out = extract("Level 2");
		for (String id : new String[] { "#51=", "#52=", "#53=", "#54=", "#65=", "#13=" }) {
			assertTrue(id, out.contains("\r\n" + id));
		}
		// Level 1 elements and the relations that name only them are left out.
		for (String id : new String[] { "#41=", "#43=", "#44=", "#46=", "#49=", "#63=" }) {
			assertFalse(id, out.contains("\r\n" + id));
		}
		// a material relation shared with a Level 1 wall keeps only its Level 2 elements
		String shared = copy("shared.ifc", read(new File(sample)).replace("(#51,#53),#62", "(#43,#51,#53),#62"));
		out = read(extractFile(shared, "Level 2"));
		// The Level 1 id is blanked to a space inside the list rather than removed, which leaves
		// "( ,".
		assertTrue(out.contains("\r\n#65=IFCRELASSOCIATESMATERIAL('x0W8b8Yw9xuqtW$M9ZA5p9',#5,$,$,( ,#51,#53),#60);"));
		assertFalse(out.contains("\r\n#43="));
	}

	private int compare(String file1, String file2) throws Exception {
		File folder = tmp.newFolder();
		// The text area is static, so earlier messages would otherwise be read.
		MainFrame.messageTextArea.setText("");
		MainFrame.subModelCompare(file1, file2, folder.getPath());
		File report = onlyFile(folder, ".txt");
		assertTrue(read(report).contains("\r\nMatched Instances\r\n#"));
		String messages = MainFrame.messageTextArea.getText();
		assertTrue(messages.contains("Detailed Result is shown in " + report.getPath()));
		// The label ends in a full-width colon, and the digits after it are the count that is
		// returned.
		Matcher m = Pattern.compile("Number of matched instances：(\\d+)").matcher(messages);
		assertTrue(m.find());
		return Integer.parseInt(m.group(1));
	}

	private String copy(String name, String text) throws Exception {
		File file = tmp.newFile(name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file.getPath();
	}

	@Test
	public void compareSubModelsWritesReportAndCountsMatches() throws Exception {
		// The comparisons run on the extracted whole model, which holds 47 instances after
		// merging.
		File sub = extractFile(sample, "");
		String text = read(sub);
		// all 47 instances match themselves and a copy with every id renumbered
		assertEquals(47, compare(sub.getPath(), sub.getPath()));
		// Prefixing every id with "1" renumbers the copy without changing the match count.
		assertEquals(47, compare(sub.getPath(), copy("renumbered.ifc", text.replace("#", "#1"))));
		// a changed material leaves it and the two relations naming it unmatched
		assertEquals(44, compare(sub.getPath(), copy("changed.ifc", text.replace("'Wood'", "'Oak'"))));
	}
}
