/*
 * A Swing window gathers an IFC source file, an output directory and two IFC sub-models into
 * static fields, then runs an extraction or a comparison on a background thread. The four Open
 * dialogs only store an absolute path in a field and show the chosen file name. The Extract and
 * Compare buttons check those fields, reset their progress bar and start a thread that calls
 * extractSubModel or subModelCompare. Extraction reads the source through the Partial classes and
 * writes the extracted instances into a new .ifc file. Comparison reads both sub-models through
 * the DIFF classes and writes the matched instances into a new .txt file. Both methods report
 * counts and timings in the shared message area.
 */
import DIFF.Comm;

import Partial.BeiyExtract;
import Partial.ClassfiCation;
import Partial.Compress;
import Partial.ReadFile;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

public class MainFrame {
	private final static int MIN_PROGRESS = 0; // 进度条最小值

	private final static int MAX_PROGRESS = 100; // 进度条最大值

	/**
	 * Equal to MIN_PROGRESS, so the extract bar starts empty.
	 */
	private final static int extractProgress = 0; // 提取进度条的初始值

	/**
	 * Also equal to MIN_PROGRESS, so the compare bar starts empty as well.
	 */
	private final static int compareProgress = 0; // 比较进度条的初始值
	/**
	 * Shared log written by the dialog handlers and by both worker methods; 12 rows by 56 columns
	 * sets its preferred size inside the scroll pane.
	 */
	public static JTextArea messageTextArea = new JTextArea(12, 56); // 用于显示消息的文本区域
	/**
	 * The empty string means no file has been chosen yet, and the Extract handler refuses to start
	 * while it holds that value.
	 */
	public static String originalPath = "";// 原始文件路径
	public static String subModelStorePath = "";// 子模型保存路径(提取文件和比较结果)
	/**
	 * extractSubModel traverses the whole model when this is empty and goes by storey otherwise.
	 */
	public static String storeyParams = "";// 提取参数
	public static String subModelPath1 = ""; // 子模型路径1（用于比较）
	public static String subModelPath2 = ""; // 子模型路径2（用于比较）

	public static void main(String[] args) {

		JFrame frame = new JFrame("IFCSubModelTool");
		// With a null layout each panel is placed only by its setBounds call; for example, the two
		// 320-wide top panels at x=5 and x=330 fit inside the 670-wide frame.
		frame.setLayout(null);
		frame.setBounds(200, 200, 670, 500);
		// 选择原始文件——————————————————————————————————————————————————————————————————————————————————————————
		JPanel panelLeft = new JPanel();// 新建JPanel对象(原始文件选择面板)
		panelLeft.setBounds(5, 5, 320, 70);
		// 创建边框、标题
		panelLeft.setBorder(new TitledBorder(new EtchedBorder(), "Original File"));
		frame.add(panelLeft);
		// 在JPanel对象上添加标签
		JLabel labelLeft = new JLabel("File Name:");
		// The FlowLayout set just below still arranges this label, because layout is computed when
		// the panel is shown.
		panelLeft.add(labelLeft);
		// 设置面板布局
		panelLeft.setLayout(new FlowLayout(FlowLayout.LEFT));
		// 添加文本区域及其边框
		JTextArea textAreaLeft = new JTextArea(1, 15);
		Border borderLeft = BorderFactory.createEtchedBorder();
		textAreaLeft.setBorder(borderLeft);
		panelLeft.add(textAreaLeft);
		// 原始文件的打开按钮
		JButton buttonLeft = new JButton("Open");
		buttonLeft.addActionListener(new ActionListener() {// 为按钮添加动作响应事件
			// 选择按钮的动作事件
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser();// 创建文件选择器对象
				// 文件过滤，只显示ifc文件
				FileNameExtensionFilter filter = new FileNameExtensionFilter("Allowed File","ifc");
				chooser.setFileFilter(filter);
				// The return value is APPROVE_OPTION only when the user confirms; cancelling or
				// closing the dialog leaves originalPath and the text field unchanged.
				int returnVal = chooser.showOpenDialog(buttonLeft);// 设置文件选择器的状态为"打开"
				if (returnVal == JFileChooser.APPROVE_OPTION) {// 已选择文件
					File file = chooser.getSelectedFile();// 获取选择到的文件对象
					String locationTarget = file.getAbsolutePath();// 获取到的文件绝对路径
					String fileName = file.getName();// 获取到的文件名
					textAreaLeft.setText(fileName);
					// The absolute path is kept so the later read does not depend on the working
					// directory; only the short name appears in the text field.
					originalPath = locationTarget;
				}
			}
		});
		panelLeft.add(buttonLeft);

		// 选择子模型保存的路径——————————————————————————————————————————————————————————————————————————————————————
		JPanel panelRight = new JPanel();// 新建JPanel对象(子模型保存路径选择面板)
		panelRight.setBounds(330, 5, 320, 70);
		// 创建边框、标题
		panelRight.setBorder(new TitledBorder(new EtchedBorder(), "Sub-model Location"));
		frame.add(panelRight);
		// 在JPanel对象上添加标签
		JLabel labelRight = new JLabel("Location:");
		panelRight.add(labelRight);
		// 设置面板布局
		panelRight.setLayout(new FlowLayout(FlowLayout.LEFT));
		// 添加文本区域及其边框
		JTextArea textAreaRight = new JTextArea(1, 15);
		Border borderRight = BorderFactory.createEtchedBorder();
		textAreaRight.setBorder(borderRight);
		panelRight.add(textAreaRight);
		// 保存路径的打开按钮
		JButton buttonRight = new JButton("Open");
		buttonRight.addActionListener(new ActionListener() {// 为按钮添加动作响应事件
			// 选择按钮的动作事件
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser(); // 创建文件选择器对象
				// The chosen entry is therefore a folder, and both worker methods create their
				// result files inside it.
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				int returnVal = chooser.showOpenDialog(buttonRight);// 设置文件选择器的状态为"打开"

				if (returnVal == JFileChooser.APPROVE_OPTION) {// 已选择目录
					File file = chooser.getSelectedFile(); // 获取选择到的文件对象
					String locationSource = file.getAbsolutePath();// 获取到的文件绝对路径
					String fileName = file.getName(); // 获取到的文件名
					textAreaRight.setText(fileName);
					// The full path is logged because the text field above shows only the folder's
					// own name.
					messageTextArea.append("The save path of the extract result and compare result is：" + locationSource + "\r\n");
					subModelStorePath = locationSource;
				}
			}
		});
		panelRight.add(buttonRight);

		JPanel panelExtract = new JPanel();// 新建JPanel对象(提取按钮+提取进度面板)
		// This row sits just below the two 70-high top panels, which end at y=75, and spans almost
		// the full frame width.
		panelExtract.setBounds(5, 75, 650, 30);
		frame.add(panelExtract);

		// 按钮
		final JButton buttonExtract = new JButton("Extract");
		buttonExtract.setPreferredSize(new Dimension(90, 20));
		panelExtract.setLayout(new FlowLayout(FlowLayout.LEFT));// 设置面板布局
		panelExtract.add(buttonExtract);
		JLabel progressLeft = new JLabel("0%");
		panelExtract.add(progressLeft);
		// 进度条
		final JProgressBar progressBar = new JProgressBar(); // 实例化进度条
		progressBar.setMinimum(MIN_PROGRESS); // 设置进度条最小值
		progressBar.setMaximum(MAX_PROGRESS); // 设置进度条最大值
		progressBar.setValue(extractProgress); // 设置进度条的初始值
		progressBar.setPreferredSize(new Dimension(480, 20));
		// Draws the current percentage as text on the bar.
		progressBar.setStringPainted(true);
		panelExtract.add(progressBar);
		JLabel progressRight = new JLabel("100%");
		panelExtract.add(progressRight);

		buttonExtract.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Both checks must pass before any work starts; a failing check shows a dialog and
				// returns, leaving the bar as it was.
				if (originalPath == "") {
					JOptionPane.showMessageDialog(null, "Please Select Original File!");
					return;
				}
				if (subModelStorePath == "") {
					JOptionPane.showMessageDialog(null, "Please Select the Save Path of Result!(Sub-model Location)");
					return;
				}
				// Resetting here means a second run starts from empty rather than from the 100
				// left by the previous one.
				progressBar.setValue(MIN_PROGRESS);
				// The extraction runs on a thread of its own, so the window stays responsive.
				new Thread(new Runnable() {
					public void run() {
						try {
							// 调用提取算法
							progressBar.setValue(20);

							progressBar.setValue(43);

							// The values 20, 43 and 59 are set one after another before
							// extractSubModel is called, so the bar shows 59 for the whole
							// extraction.
							progressBar.setValue(59);
							extractSubModel(originalPath, subModelStorePath, storeyParams);

							// These two lines run only if extractSubModel returns without an
							// IOException. On failure the error is shown and the bar stays at 59.
							progressBar.setValue(MAX_PROGRESS);
							messageTextArea.append("Sub-model has been extracted successful！" + "\r\n");
						} catch (IOException e1) {
							e1.printStackTrace();
							// A null parent centres the dialog on the screen instead of over the
							// frame.
							JOptionPane.showMessageDialog(null, "Extraction failed: " + e1.getMessage());
						}
					}
				}).start();
			}
		});

		// 子模型选择——————————————————————————————————————————————————————————————————————————————————————————————
		JPanel panelCompareLeft = new JPanel();// 新建JPanel对象(文件1选择面板)
		// At y=115 this row sits just below the extract row, which spans y=75 to 105.
		panelCompareLeft.setBounds(5, 115, 320, 70);
		// 创建边框、标题
		panelCompareLeft.setBorder(new TitledBorder(new EtchedBorder(), "Sub-model of Source File"));
		frame.add(panelCompareLeft);
		// 在JPanel对象上添加标签
		JLabel labelCompareLeft = new JLabel("File Name:");
		panelCompareLeft.add(labelCompareLeft);
		// 设置面板布局
		panelCompareLeft.setLayout(new FlowLayout(FlowLayout.LEFT));
		// 添加文本区域及其边框
		JTextArea textAreaCompareLeft = new JTextArea(1, 15);
		Border borderCompareLeft = BorderFactory.createEtchedBorder();
		textAreaCompareLeft.setBorder(borderCompareLeft);
		panelCompareLeft.add(textAreaCompareLeft);
		// 子模型1的打开按钮
		JButton buttonCompareLeft = new JButton("Open");
		buttonCompareLeft.addActionListener(new ActionListener() {// 为按钮添加动作响应事件
			// 选择按钮的动作事件
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser();// 创建文件选择器对象
				// 文件过滤，只显示ifc文件
				FileNameExtensionFilter filter = new FileNameExtensionFilter("Allowed File","ifc");
				chooser.setFileFilter(filter);
				int returnVal = chooser.showOpenDialog(buttonCompareLeft);// 设置文件选择器的状态为"打开"
				if (returnVal == JFileChooser.APPROVE_OPTION) {// 已选择文件
					File file = chooser.getSelectedFile();// 获取选择到的文件对象
					String locationSource = file.getAbsolutePath();// 获取到的文件绝对路径
					String fileName = file.getName();// 获取到的文件名
					textAreaCompareLeft.setText(fileName);
					// Only the path is stored here; nothing is read until Compare is pressed.
					subModelPath1 = locationSource;
				}
			}
		});
		panelCompareLeft.add(buttonCompareLeft);
		// 构成子模型2的面板
		JPanel panelCompareRight = new JPanel();// 新建JPanel对象(文件2选择面板)
		panelCompareRight.setBounds(325, 115, 320, 70);
		// 创建边框、标题
		panelCompareRight.setBorder(new TitledBorder(new EtchedBorder(), "Sub-model of Target File"));
		frame.add(panelCompareRight);
		// 在JPanel对象上添加标签
		JLabel labelCompareRight = new JLabel("File Name:");
		panelCompareRight.add(labelCompareRight);
		// 设置面板布局
		panelCompareRight.setLayout(new FlowLayout(FlowLayout.LEFT));
		// 添加文本区域及其边框
		JTextArea textAreaCompareRight = new JTextArea(1, 15);
		Border borderCompareRight = BorderFactory.createEtchedBorder();
		textAreaCompareRight.setBorder(borderCompareRight);
		panelCompareRight.add(textAreaCompareRight);
		// 子模型2的打开按钮
		JButton buttonCompareRight = new JButton("Open");
		buttonCompareRight.addActionListener(new ActionListener() {// 为按钮添加动作响应事件
			// 选择按钮的动作事件
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser();// 创建文件选择器对象
				// 文件过滤，只显示ifc文件
				FileNameExtensionFilter filter = new FileNameExtensionFilter("Allowed File","ifc");
				chooser.setFileFilter(filter);
				int returnVal = chooser.showOpenDialog(buttonCompareRight);// 设置文件选择器的状态为"打开"
				if (returnVal == JFileChooser.APPROVE_OPTION) {// 已选择文件
					File file = chooser.getSelectedFile();// 获取选择到的文件对象
					String locationSource = file.getAbsolutePath();// 获取到的文件绝对路径
					String fileName = file.getName();// 获取到的文件名
					textAreaCompareRight.setText(fileName);
					// Kept apart from subModelPath1, since subModelCompare treats the first path
					// as the source whose instances are written out.
					subModelPath2 = locationSource;
				}
			}
		});
		panelCompareRight.add(buttonCompareRight);

		JPanel panelCompare = new JPanel();// 新建JPanel对象(比较按钮+比较进度面板)
		panelCompare.setBounds(5, 185, 650, 30);
		frame.add(panelCompare);

		// 按钮
		final JButton buttonCompare = new JButton("Compare");
		buttonCompare.setPreferredSize(new Dimension(90, 20));
		panelCompare.setLayout(new FlowLayout(FlowLayout.LEFT));// 设置面板布局
		panelCompare.add(buttonCompare);
		JLabel compareProgressLeft = new JLabel("0%");
		panelCompare.add(compareProgressLeft);
		// 进度条
		final JProgressBar compareProgressBar = new JProgressBar(); // 实例化进度条
		compareProgressBar.setMinimum(MIN_PROGRESS); // 设置进度条最小值
		compareProgressBar.setMaximum(MAX_PROGRESS); // 设置进度条最大值
		compareProgressBar.setValue(compareProgress); // 设置进度条的初始值
		compareProgressBar.setPreferredSize(new Dimension(480, 20));
		compareProgressBar.setStringPainted(true);
		panelCompare.add(compareProgressBar);
		JLabel compareProgressRight = new JLabel("100%");
		panelCompare.add(compareProgressRight);

		buttonCompare.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The checks run in this order, so only the first missing choice is reported; the
				// result folder is needed as well because the comparison writes a file.
				if (subModelPath1 == "") {
					JOptionPane.showMessageDialog(null, "Please Select Sub-model of Source File!");
					return;
				}
				if (subModelPath2 == "") {
					JOptionPane.showMessageDialog(null, "Please Select Sub-model of Target File!");
					return;
				}
				if (subModelStorePath == "") {
					JOptionPane.showMessageDialog(null, "Please Select the Save Path of Result!(Sub-model Location)");
					return;
				}
				// Resetting here keeps a finished previous comparison from showing 100 while the
				// new one runs.
				compareProgressBar.setValue(MIN_PROGRESS);
				// The comparison runs on a thread of its own, so the window stays responsive.
				new Thread(new Runnable() {
					public void run() {
						try {
							// 调用比较算法
							subModelCompare(subModelPath1,subModelPath2,subModelStorePath);
							// On an IOException this line is skipped, so the bar stays at the 0 set
							// just before the call, and the error is shown.
							compareProgressBar.setValue(MAX_PROGRESS);
						} catch (IOException e1) {
							e1.printStackTrace();
							JOptionPane.showMessageDialog(null, "Comparison failed: " + e1.getMessage());
						}
					}
				}).start();
			}
		});

		// 信息台——————————————————————————————————————————————————————————————————————————————————————————————
		JPanel messagePanel = new JPanel();
		// This panel runs from y=215 to y=465, inside the 500-high frame.
		messagePanel.setBounds(5, 215, 650, 250);
		messagePanel.setLayout(new FlowLayout(FlowLayout.LEFT));// 设置面板布局
		frame.add(messagePanel);	
		Border borderMessage = BorderFactory.createEtchedBorder();
		messageTextArea.setBorder(borderMessage);		
		// 创建JScrollPane，并将消息文本区域放入JScrollPane
		JScrollPane jsp = new JScrollPane(messageTextArea);
		// Both scrollbars are always shown; as messages are appended the text area grows inside
		// the scroll pane while the panel keeps its size.
		jsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		messagePanel.add(jsp);

		frame.setVisible(true);
		// Exiting the JVM on close also ends any extraction or comparison thread that is still
		// running.
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
	}

	// 子模型提取
	public static void extractSubModel(String originalFilePath, String storePath, String storeyParam)
			throws IOException {
		// Timing starts before the file is read, so the reported time covers reading, traversal
		// and writing.
		long start = System.currentTimeMillis();
		ReadFile readFile1 = new ReadFile();
		readFile1.read(originalFilePath);
		// Compress is built from the idSet and instance collections that read has just filled, so
		// the read call must come first.
		Compress compress = new Compress(readFile1.idSet, readFile1.instance);
		compress.traverse();
		System.out.println("总共实例:" + readFile1.instance.size());

		// These five IFC entity names seed the element set passed to ClassfiCation.
		List<String> types = Arrays.asList("IFCWALL", "IFCDOOR", "IFCSLAB", "IFCWINDOW", "IFCWALLSTANDARDCASE");
		LinkedHashSet<String> IfcElementSet = new LinkedHashSet<>(types);
		ClassfiCation classfiCation = new ClassfiCation(readFile1.idSet, readFile1.instance, IfcElementSet);

		// BeiyExtract is built before the classification traversal, from ClassfiCation's set
		// fields as they stand at that point; beiyExtract.traverse is called only after the
		// traversal below.
		BeiyExtract beiyExtract = new BeiyExtract(readFile1.idSet, readFile1.instance, classfiCation.IfcElementSet,
				classfiCation.ElementSet, classfiCation.RelMateriaSet,classfiCation.StructureSet);
		
		// 参数为空时整体遍历，否则按楼层参数遍历
		if(storeyParam.equals("")){
			// Reached only for an empty parameter; a null one would already have thrown a
			// NullPointerException at the equals test.
			classfiCation.traverse();
		}else{
			classfiCation.traverseByStorey(storeyParam);
		}
		beiyExtract.traverse();
		StringBuffer sb = new StringBuffer("");
		// The output starts with the header of the source file, then one key=value line per
		// extracted instance, and ends with the ENDSEC; and END-ISO-10303-21; markers that close
		// the data section and the file in the ISO 10303-21 format.
		sb.append(readFile1.header);
		// The file is named with the current epoch millisecond count, so a new file is created on
		// each run inside storePath.
		FileWriter writer = new FileWriter(storePath + File.separator + System.currentTimeMillis() + ".ifc");
		// The file name is the current millisecond count, so two runs in the same folder write two
		// separate files.
		BufferedWriter bw = new BufferedWriter(writer);
		bw.write(sb.toString());

		// Lines are written in the order the map returns its keys.
		for (String key : beiyExtract.PartialInstancesSet.keySet()) {// 遍历哈希表
			bw.write(key + "=" + beiyExtract.PartialInstancesSet.get(key));// 写入提取出的所有部分实例
			bw.write("\r\n");
		}

		bw.write("ENDSEC;\r\n\r\n");
		bw.write("END-ISO-10303-21;");
		// Closing the buffered writer flushes the remaining text into the file.
		bw.close();
		writer.close();
		long end = System.currentTimeMillis();
		// This count is the number of instances read from the source, not the number written to
		// the sub-model.
		messageTextArea.append("Total instances:" + readFile1.instance.size() + "\r\n");
		messageTextArea.append("Running time for Extracting： " + (end - start) + "ms" + "\r\n");
	}

	// 子模型比较
	public static void subModelCompare(String filePath1,String filePath2,String subModelStorePath) throws IOException {
		// These are the DIFF package's own reader classes, named in full to keep them apart from
		// Partial.ReadFile imported above.
		DIFF.ReadFile readFile1 = new DIFF.ReadFile();
		DIFF.ReadFile readFile2 = new DIFF.ReadFile();
		readFile1.read(filePath1);
		readFile2.read(filePath2);
		// Each Compress gets the four collections from its own reader; both traverse calls must
		// run before Comm reads their signature and guid fields.
		DIFF.Compress compress = new DIFF.Compress(
				readFile1.relIdSet, readFile1.instance, readFile1.idSet, readFile1.relInstance);
		DIFF.Compress compress2 = new DIFF.Compress(
				readFile2.relIdSet, readFile2.instance, readFile2.idSet, readFile2.relInstance);
		compress.traverse();
		compress2.traverse();
		// Timing starts only after both files are read and compressed, so the reported time covers
		// matching and writing only.
		long start = System.currentTimeMillis();
		// Comm takes signatures and guid maps from both files, but idSet, relIdSet and relInstance
		// only from the first.
		Comm comm = new Comm(compress.signaturePoint, compress.signatureEdge, compress.signaturePointId,
				compress2.signaturePoint, compress2.signatureEdge, compress2.signaturePointId, readFile1.idSet,
				readFile1.instance, readFile2.instance, readFile1.relIdSet, readFile1.relInstance, compress.guidId,
				compress2.guidId);
		comm.traverse();
		StringBuffer sb = new StringBuffer("");
		sb.append(readFile1.header);

		// Shown next to the source instance count; for example, 80 matched out of 100 means 20
		// source instances found no partner.
		messageTextArea.append("Number of matched instances：" + comm.matchMap.size() + "\r\n");
		messageTextArea.append("Number of all instances in original file：" + readFile1.instance.size() + "\r\n");
		sb.append("\r\n");
		sb.append("Matched Instances");
		sb.append("\r\n");
		for (String key : comm.matchMap.keySet()) { // 遍历哈希表
			// The line written is the source file's instance looked up by the matched key, not the
			// target's.
			sb.append(key + "=" + readFile1.instance.get(key)); // 写入所有匹配到的实例
			sb.append("\r\n");
		}

		sb.append("\r\n");
		sb.append("\r\n");
		sb.append("ENDSEC;\r\n\r\n");
		sb.append("END-ISO-10303-21;");
		// The .txt extension keeps this result apart from the extraction output, which is written
		// to the same folder with the same kind of millisecond name.
		String resultPath = subModelStorePath + File.separator + System.currentTimeMillis() + ".txt";
		FileWriter writer = new FileWriter(resultPath);
		BufferedWriter bw = new BufferedWriter(writer);
		bw.write(sb.toString());
		// Closing the buffered writer flushes the whole result into the file before its path is
		// reported.
		bw.close();
		writer.close();
		long end = System.currentTimeMillis();
		messageTextArea.append("Running time for comparing： " + (end - start) + "ms" + "\r\n");
		// The full path is logged so the user can find the result file among the other time-named
		// files.
		messageTextArea.append("Detailed Result is shown in " + resultPath + "\r\n");
	}
}
