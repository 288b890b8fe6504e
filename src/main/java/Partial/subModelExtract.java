/*
 * Reads an IFC model, runs a Compress pass and then classifies instances of five element types
 * across the whole model or one storey, extracts a partial instance set, and writes it as a new
 * IFC file. The idSet and instance collections from ReadFile are handed to every later pass, so
 * read must run first, and classification must run before BeiyExtract, which takes its sets.
 */
package Partial;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

public class subModelExtract {
    public static void main(String[] args) throws IOException {
        long start = System.currentTimeMillis();

        // 初始化：
        // An empty value extracts from the whole model; any other value is passed to
        // traverseByStorey to limit extraction to that storey.
        String storeyParam = "";

        // 读取文件
        ReadFile readFile = new ReadFile();
        readFile.read("D:\\wechat file\\WeChat Files\\wxid_sampleuser\\FileStorage\\File\\2022-01\\Code && experimental results\\experimental data\\Model Files\\M1.ifc");

        Compress compress = new Compress(readFile.idSet, readFile.instance);
        compress.traverse();

        System.out.println("总共实例:" + readFile.instance.size());

        List<String> types =
                Arrays.asList(
                        "IFCWALL",
                        "IFCDOOR",
                        "IFCSLAB",
                        "IFCWINDOW",
                        "IFCWALLSTANDARDCASE");
        // The LinkedHashSet keeps the listed order and would drop a repeated type name.
        LinkedHashSet<String> IfcElementSet = new LinkedHashSet<String>(types);
        ClassfiCation classfiCation = new ClassfiCation(readFile.idSet, readFile.instance, IfcElementSet);

        // With storeyParam left empty, traverse runs over the whole model.
        if (storeyParam.equals("")) {
            classfiCation.traverse();
        } else {
            classfiCation.traverseByStorey(storeyParam);
        }

        System.out.println("材料" + classfiCation.RelMateriaSet.size());
        System.out.println("元素" + classfiCation.ElementSet.size());

        // BeiyExtract takes the element, material-relation and structure sets that the
        // classification pass has just filled.
        BeiyExtract beiyExtract = new BeiyExtract(readFile.idSet, readFile.instance, classfiCation.IfcElementSet,
                classfiCation.ElementSet, classfiCation.RelMateriaSet, classfiCation.StructureSet);
        beiyExtract.traverse();

        // 生成新的ifc文件
        StringBuffer sb = new StringBuffer("");
        // The output starts with the source file's header text, and ENDSEC and END-ISO-10303-21
        // close it after the instances.
        sb.append(readFile.header);

        FileWriter writer = new FileWriter(
                "D:\\wechat file\\WeChat Files\\wxid_sampleuser\\FileStorage\\File\\2022-01\\Code && experimental results\\experimental data\\Model Files\\SM1.ifc");
        BufferedWriter bw = new BufferedWriter(writer);
        bw.write(sb.toString());

        // Each extracted instance is written as key=value on its own CRLF-ended line, in the map's
        // iteration order.
        for (String key : beiyExtract.PartialInstancesSet.keySet()) {
            bw.write(key + "=" + beiyExtract.PartialInstancesSet.get(key));
            bw.write("\r\n");
        }
        bw.write("ENDSEC;\r\n\r\n");
        bw.write("END-ISO-10303-21;");
        // Closing the BufferedWriter flushes its buffer to the file.
        bw.close();
        writer.close();

        // The elapsed time covers everything from reading the model to writing the output.
        long end = System.currentTimeMillis();
        System.out.println("总共实例:" + readFile.instance.size());
        System.out.println("程序运行时间： " + (end - start) + "ms");

    }
}
