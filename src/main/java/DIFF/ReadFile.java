/*
 * Splits the data section of a STEP text file into maps keyed by instance id. read copies every
 * line up to and including "DATA;" into header. It then feeds each instance to getInstance, first
 * joining the lines of one that spans several. getInstance separates the id from the content and
 * also files relationship entities separately. Fields persist across calls, so a second read on
 * the same object adds to the same maps and header.
 */
package DIFF;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

// 用于解析ifc文件
public class ReadFile {
    public File file = null;
    public String line = null;
    public String content = null;
    public String ifcId = null;
    public String ifcContent = null;
    public String header = "";
    public boolean isreadNextLine = false;
    public LinkedHashMap<String, String> instance;
    public LinkedHashSet<String> idSet;
    public LinkedHashMap<String, String> relInstance;
    public LinkedHashSet<String> relIdSet;
    public String relId = null;
    public String relContent = null;
    Pattern p = Pattern.compile("([(,]#[1-9]\\d*)");


    public ReadFile() {
        instance = new LinkedHashMap<>();
        idSet = new LinkedHashSet<>();
        relInstance = new LinkedHashMap<>();
        relIdSet = new LinkedHashSet<>();
    }

    public void read(String fileName) throws IOException {
        file = new File(fileName);
        try {
            FileInputStream inStream = new FileInputStream(file);
            // Decodes with the platform default charset.
            InputStreamReader reader = new InputStreamReader(inStream);
            BufferedReader buffer = new BufferedReader(reader);
            while ((line = buffer.readLine()) != null) {
                header += line + "\r\n";

                // The header keeps the "DATA;" line itself, with CRLF line ends.
                if (line.equals("DATA;")) {
                    break;
                }
            }

            while ((line = buffer.readLine()) != null) {
                if (isreadNextLine == false) {
                    // Outside a multi-line instance, lines not starting with '#', such as
                    // "ENDSEC;", are skipped.
                    if (line.startsWith("#") && line.endsWith(";")) {
                        getInstance(line);
                    }
                    if (line.startsWith("#") && !line.endsWith(";")) {
                        content = line;
                        isreadNextLine = true;
                    }
                } else {
                    // Continuation lines are joined with no separator, and getInstance runs on
                    // each partial join. The last call, on the line ending in ';', overwrites the
                    // entry with the full text, while LinkedHashMap keeps the id's first position.
                    content += line;
                    getInstance(content);
                    if (line.endsWith(";")) {
                        isreadNextLine = false;
                    }
                }

            }
            buffer.close();
            inStream.close();
        } catch (IOException e) {
            throw e;
        }
    }

    public void getInstance(String dataInstance) {
        // 获得实例id和实体
        ifcId = StringUtils.substringBefore(dataInstance, "=");
        ifcContent = StringUtils.substringAfter(dataInstance, "=");
        if (ifcContent.startsWith(" ")){
            ifcContent = ifcContent.substring(1);
        }
        if (ifcId.endsWith(" ")){
            ifcId = StringUtils.substringBefore(ifcId, " ");
        }

        //  判断实体是否为关系(实体一般都为大写)
        relContent = StringUtils.substringBefore(ifcContent,"(");
        // Case-sensitive test on the entity name before the first '(', e.g. "IFCRELAGGREGATES";
        // such instances go into both maps.
        if (relContent.contains("IFCREL")) {
            relInstance.put(ifcId, ifcContent);
            relIdSet.add(ifcId);
        }

        // 存储所有实例(与关系键值对重复)
        instance.put(ifcId, ifcContent);
        // 存储所有实例id(与关系id重复)
        idSet.add(ifcId);
    }


}
