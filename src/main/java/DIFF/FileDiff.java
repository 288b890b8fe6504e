/*
 * Command-line entry that reads two IFC files from fixed paths and deduplicates and signs each
 * with Compress. It then hands both sets of signatures, the first model's data and both GUID maps
 * to Comm. It prints three counts and writes the first file's header, a marker line and the STEP
 * closing lines to a fixed output path, then prints the elapsed time.
 */
package DIFF;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

public class FileDiff {
    public static void main(String[] args) throws IOException {
        ReadFile readFile1 = new ReadFile();
        ReadFile readFile2 = new ReadFile();


        readFile1.read("D:\\SM5.ifc");
        readFile2.read("D:\\SM5cc.ifc");
        Compress compress = new Compress( readFile1.relIdSet, readFile1.instance, readFile1.idSet, readFile1.relInstance);

        Compress compress2 = new Compress( readFile2.relIdSet, readFile2.instance, readFile2.idSet, readFile2.relInstance);

        // After this, readFile1.instance holds the deduplicated, rewritten contents, because
        // Compress changed that same map.
        compress.traverse();
        compress2.traverse();

        // Timing starts after reading and compression, so the printed time covers only the
        // comparison and the write.
        long start = System.currentTimeMillis();

        Comm comm = new Comm(compress.signaturePoint, compress.signatureEdge, compress.signaturePointId, compress2.signaturePoint, compress2.signatureEdge, compress2.signaturePointId,readFile1.idSet,readFile1.instance,readFile2.instance,readFile1.relIdSet,readFile1.relInstance,compress.guidId,compress2.guidId);
        comm.traverse();


        StringBuffer sb = new StringBuffer("");
        sb.append(readFile1.header);

        System.out.println(comm.matchMap.size());
        System.out.println(readFile1.instance.size());
        System.out.println(comm.diffSet.size());

        sb.append("\r\n");
        sb.append("差异集");

        sb.append("\r\n");
        sb.append("\r\n");
        sb.append("\r\n");
        sb.append("ENDSEC;");
        sb.append("\r\n");
        sb.append("\r\n");
        sb.append("END-ISO-10303-21;");

        FileWriter writer = new FileWriter("E:\\ext11edge.ifc");
        BufferedWriter bw = new BufferedWriter(writer);

        bw.write(sb.toString());
        bw.close();
        writer.close();
        long end = System.currentTimeMillis();
        System.out.println("程序运行时间： " + (end - start) + "ms");
    }

}
