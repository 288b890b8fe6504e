/*
 * Runs FileDiff.main, which takes no arguments and uses fixed input and output paths. The sample
 * is placed at both input paths, so the file is compared with itself, and the test then checks how
 * the output is framed.
 */
package DIFF;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

public class FileDiffTest {

    @Test
    public void mainComparesFixedInputsIntoFixedOutput() throws Exception {
        // Surefire runs in target/, where these Windows paths are plain file names.
        Path sample = new File(getClass().getResource("/sample.ifc").toURI()).toPath();
        Files.copy(sample, Paths.get("D:\\SM5.ifc"), StandardCopyOption.REPLACE_EXISTING);
        Files.copy(sample, Paths.get("D:\\SM5cc.ifc"), StandardCopyOption.REPLACE_EXISTING);
        // Deleting the old output first keeps a file from an earlier run from passing the reads
        // below.
        Files.deleteIfExists(Paths.get("E:\\ext11edge.ifc"));
        FileDiff.main(new String[0]);
        String out = new String(Files.readAllBytes(Paths.get("E:\\ext11edge.ifc")), StandardCharsets.UTF_8);
        assertTrue(out.startsWith("ISO-10303-21;\r\n"));
        // A blank line and the difference-set heading follow straight after DATA.
        assertTrue(out.contains("DATA;\r\n\r\n差异集\r\n"));
        assertTrue(out.endsWith("ENDSEC;\r\n\r\nEND-ISO-10303-21;"));
    }
}
