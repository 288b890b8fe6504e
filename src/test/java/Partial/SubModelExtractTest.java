/*
 * Runs subModelExtract.main, which takes no arguments and reads and writes fixed Windows paths
 * built on DIR. The test places the sample as M1.ifc and checks the extracted SM1.ifc.
 */
package Partial;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

public class SubModelExtractTest {
	/**
	 * Both the input and output file names are appended to this prefix, so the two files share one
	 * folder.
	 */
	static final String DIR = "D:\\wechat file\\WeChat Files\\wxid_sampleuser\\FileStorage\\File\\2022-01\\Code && experimental results\\experimental data\\Model Files\\";

	@Test
	public void mainExtractsFixedInputIntoFixedOutput() throws Exception {
		// Surefire runs in target/, where these Windows paths are plain file names.
		Files.copy(new File(getClass().getResource("/sample.ifc").toURI()).toPath(), Paths.get(DIR + "M1.ifc"),
				StandardCopyOption.REPLACE_EXISTING);
		// Removes any earlier output so that a stale file cannot satisfy the reads below.
		Files.deleteIfExists(Paths.get(DIR + "SM1.ifc"));
		subModelExtract.main(new String[0]);
		String out = new String(Files.readAllBytes(Paths.get(DIR + "SM1.ifc")), StandardCharsets.UTF_8);
		assertTrue(out.contains("DATA;\r\n"));
		assertTrue(out.contains("\r\n#46=IFCDOOR("));
		assertTrue(out.contains("\r\n#53=IFCSLAB("));
		// #24 is merged away during extraction, as Compress does in PartialRulesTest.
		assertFalse(out.contains("#24="));
		assertTrue(out.endsWith("END-ISO-10303-21;"));
	}
}
