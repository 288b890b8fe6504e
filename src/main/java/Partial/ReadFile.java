package Partial;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import org.apache.commons.lang.StringUtils;

public class ReadFile {
	public File file;
	public String line = null;
	public String content = null;
	public String ifcId = null;
	public String ifcContent = null;
	public String header = "";
	public boolean isreadNextLine = false;
	public LinkedHashMap<String, String> instance = new LinkedHashMap<>();
	public LinkedHashSet<String> idSet = new LinkedHashSet<>();

	public void read(String fileName) throws IOException {

		file = new File(fileName);
		try {
			FileInputStream inStream = new FileInputStream(file);// 读取文件
			InputStreamReader reader = new InputStreamReader(inStream);
			BufferedReader buffer = new BufferedReader(reader);

			// 下面代码用于读取额外用于写的Header
			while ((line = buffer.readLine()) != null) {
				// Every line up to and including "DATA;" is kept as header; without that line the
				// whole file becomes header.
				header += line + "\r\n";
				if (line.equals("DATA;")) {
					break;
				}
			}
			// 这段代码用于记录读取的每一个实体类
			while ((line = buffer.readLine()) != null) {
				if (isreadNextLine == false) {
					// A line must start with "#" to begin an instance; other lines outside a
					// continuation, such as "ENDSEC;", are skipped.
					if (line.startsWith("#") && line.endsWith(";")) {
						getInstance(line);
					}
					if (line.startsWith("#") && !line.endsWith(";")) {
						content = line;
						isreadNextLine = true;
					}
				} else {
					content += line;
					// Called after each continuation line; each call overwrites the same id with
					// longer text, so the complete text is what stays. Lines are joined with no
					// separator.
					getInstance(content);
					if (line.endsWith(";")) {
						isreadNextLine = false;
					}
				}
			}
			System.out.println(instance.size());
			buffer.close();
			inStream.close();
		} catch (IOException e) {
			throw e;
		}
	}

	public void getInstance(String dataInstance) {
		// 返回第一个"="前面的内容
		ifcId = StringUtils.substringBefore(dataInstance, "=");
		// input " =  IFC(##" 首字母可能是空格
		ifcContent = StringUtils.substringAfter(dataInstance, "=");
		// ifcContent输入" = IFC(#)"同理
		if (ifcContent.startsWith(" ")) {
			ifcContent = ifcContent.substring(1);
		}
		if (ifcId.endsWith(" ")) {
			ifcId = StringUtils.substringBefore(ifcId, " ");
		}
		if (ifcContent.startsWith(" ")) {
			instance.put(ifcId, ifcContent.substring(1));

		} else {
			instance.put(ifcId, ifcContent);

		}
		idSet.add(ifcId);
	}

}
