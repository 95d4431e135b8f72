/*
 * Builds a Swing window that imposes a PDF into booklet plates, 2-up or 4-up, and writes the
 * result as new PDF files whose names are derived from the source path. A document arrives either
 * through the Open button or from another frame through getInstance. In both cases a background
 * thread counts the pages, reads the size of the first page's crop box and shows a rasterized
 * thumbnail. Impose starts a second thread, which resets the shared static state, can rewrite the
 * page order from the range field, and crops pages with creep worked out from paper weight. It
 * then places pages onto the plates chosen by PageSorter and groups the plates into the final
 * document. Almost all state is static and is shared by these threads and the single instance, so
 * each imposition first reloads the source path and page count from the remembered file.
 */
package ie.rennotec.pyxisimposition;

import ie.Pyxis.DisplayMessages.Message;
import ie.rennotec.pdftoolbox.Rotator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.plaf.ColorUIResource;

import net.miginfocom.swing.MigLayout;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

/**
 * Unqualified constants used below, such as FILE_SEPARATOR, HOME_PATH, WORKING_PDF and the working
 * and split directory paths, come from the SharedVariables interface.
 */
public class PyxisImposition implements SharedVariables{

	/**
	 * Set back to null at the start of every imposition run.
	 */
	static BufferedImage combined = null;
	public static JFrame frmPyxisImposition;
	private static String sourceFolder;
	static BufferedImage pageImage;
	static BufferedImage image;
	private static JLabel layoutPreviewLbl;
	/**
	 * One entry per plate, each a comma-separated list of page numbers built by PageSorter; the
	 * imposition loops split and parse these entries.
	 */
	private static String[] platesArray;
	/**
	 * Holds the parsed page numbers of the plate being imposed. The loops pass in the same local
	 * array on each plate and overwrite it in place.
	 */
	private static int[] pagesOnPlate;
	/**
	 * Holds the page count of the loaded PDF, or, after a page range is applied, the number of
	 * range entries, with duplicates counted.
	 */
	private static int pagesInDocument;
	/**
	 * Holds the width and height, in points, of the first page's crop box, as read by
	 * setPageDimensions.
	 */
	private static float[] pageDimensions;
	static float thumbnailDistance = 0f;
	/**
	 * Holds the paths that groupPages merges into the final document. When coverSeparate is set,
	 * its first two entries become the separate cover.
	 */
	public static ArrayList<String> pagePathsArray;
	/**
	 * Holds the width and height of the imposed sheet in points, recomputed on each run from the
	 * page size, bleed, creep and gutter.
	 */
	private static float[] finalPDFPageSizeWidthByHeight;
	/**
	 * Holds how far the progress bar moves for each plate, on a scale of 1000.
	 */
	private static double increment;
	//message class
	static Message msg = new Message();
	/**
	 * Set by checkDocNumbers when the page count leaves 4 over a multiple of 8. It makes
	 * groupPages split the first two plate files into a separate cover document.
	 */
	static boolean coverSeparate = false;
	/**
	 * Set to true by getInstance and to false when a file is chosen with Open; initialize consults
	 * it.
	 */
	static boolean externalSource = false;
	static JFrame callingFrame = null;

	/**
	 * Holds the trim-mark offset, which the tooltip gives in millimetres: default 2.5, range 0 to
	 * 50, step 0.1. A Float model is needed because the value is later cast with (float), which
	 * unboxes a Float.
	 */
	SpinnerNumberModel marksOffsetModel = new SpinnerNumberModel(new Float(2.5), new Float(0.0), new Float(50.0), new Float(0.1));

	/**
	 * Holds the single window instance, created once by main or by the first getInstance call and
	 * reused after that.
	 */
	private static PyxisImposition unique;
	/**
	 * Main method to launch this standalone application
	 */
	public static void main(String[] args) {//STANDALONE MAIN CLASS

		// Builds the window on the Swing event thread.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					unique = new PyxisImposition();
					frmPyxisImposition.setVisible(true);
				
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Selects the branding logo and forms part of the window title. It has to be set before the
	 * instance is first built, because initialize reads it only once.
	 */
	static String callinAppName = "PDFPower";
	private String initialPathAndFileName;
	/**
	 * Create the application.
	 */
	private PyxisImposition() {
		initialize();
	}
	/**Get this object instance as a singleton
	 * 
	 * @return Instance of this class as a singleton.
	 */
	public static PyxisImposition getInstance(String pdfPath, JFrame parentFrame, String callingApp){
		
		// These statics are set before construction, so a first-time construction uses the
		// caller's frame and name.
		callingFrame = parentFrame;
		callinAppName = callingApp;
		setSourceFolder(pdfPath);
		// Only the first call builds the window. Later calls reuse it and only swap the document
		// path.
		if(unique == null){
		
			unique = new PyxisImposition();	
		}
		unique.setInitialPathAndFileName(pdfPath);

		frmPyxisImposition.setVisible(true);
		// The flag is set after the constructor returns, so on a first construction initialize
		// does not call setExternalSource; the constructorLoad call below does that work on its
		// loading thread instead.
		externalSource = true;
		
		File f = new File(pdfPath);
		// originalPath becomes the source's parent folder with a trailing separator; imposeFile2Up
		// later replaces it with the full source path.
		originalPath = f.getParent() + FILE_SEPARATOR;
		
		// Starts the background load that refreshes the page count, dimensions and thumbnail for
		// the new path.
		constructorLoad();
		
		return unique;
	}
	/**Get this object instance as a singleton
	 * 
	 * @return Instance of this class as a singleton.
	 */
	public static PyxisImposition getInstance(String pdfPath, JFrame parentFrame, String callingApp, boolean marks){
		
		callingFrame = parentFrame;
		callinAppName = callingApp;
		setSourceFolder(pdfPath);
		if(unique == null){
		
			unique = new PyxisImposition();	
		}
		// chckOuterMarks is created in initialize, so this line only works once the instance
		// exists, which the block above guarantees.
		chckOuterMarks.setSelected(marks);
		unique.setInitialPathAndFileName(pdfPath);
		File f = new File(pdfPath);
		originalPath = f.getParent() + FILE_SEPARATOR;
		frmPyxisImposition.setVisible(true);
		externalSource = true;
		constructorLoad();
		return unique;
	}

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {
		// Puts a 100 by 100 RGB placeholder in the static image.
		image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		msg.setAppMainWindow(frmPyxisImposition);
		// createDirectory uses mkdirs, so any missing parent folders are created too.
		createDirectory(FULL_PATH_TO_WORKING_DIRECTORY);//the preview is rendered here before any imposition

		frmPyxisImposition = new JFrame();
		frmPyxisImposition.setResizable(false);
		frmPyxisImposition.setTitle(callinAppName + ": Advanced Booklet Imposition");
		// Walks the new frame's component tree and removes every button found in it; see
		// removeMinMaxAndX.
		removeMinMaxAndX(frmPyxisImposition);
		// Minimum, maximum and bounds all use 633 by 768, and with resizing turned off this fixes
		// the window size.
		frmPyxisImposition.setMaximumSize(new Dimension(633, 768));
		frmPyxisImposition.setIconImage(Toolkit.getDefaultToolkit().getImage(PyxisImposition.class.getResource("/ie/rennotec/pyxisimposition/images/pdfIcon.png")));
		frmPyxisImposition.setMinimumSize(new Dimension(633, 768));
		frmPyxisImposition.setPreferredSize(new Dimension(660, 525));
		frmPyxisImposition.setBounds(100, 100, 633, 768);
		// Hiding instead of disposing lets getInstance show the same window again with its
		// controls intact.
		frmPyxisImposition.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		// Sets up a five-column grid: the first row is fixed at 20 px, and the second row, which
		// holds the preview, takes the spare height.
		frmPyxisImposition.getContentPane().setLayout(new MigLayout("", "[][][grow][][]", "[20px:n:20px][grow][][][][][][][][]"));

		JLabel lblPageView = new JLabel("Page View");
		lblPageView.setForeground(Color.RED);
		frmPyxisImposition.getContentPane().add(lblPageView, "cell 0 0");

		btnClose = new JButton("Close");
		btnClose.setFont(new Font("Lucida Grande", Font.PLAIN, 10));
		btnClose.setHorizontalAlignment(SwingConstants.RIGHT);
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				frmPyxisImposition.setVisible(false);
			}
		});

		chckbxTop = new JCheckBox("Top");
		chckbxTop.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				setWindowTopOrNot();
			}
		});
		chckbxTop.setFont(new Font("Lucida Grande", Font.PLAIN, 9));
		chckbxTop.setToolTipText("Keep this window on top.");
		frmPyxisImposition.getContentPane().add(chckbxTop, "cell 1 0,alignx left");
		frmPyxisImposition.getContentPane().add(btnClose, "cell 4 0,alignx right");

		imageScrollPane = new JScrollPane();
		// Every resize of the preview pane restarts the background load, so the thumbnail is
		// scaled again to fit the pane.
		imageScrollPane.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				constructorLoad();
			}
		});
		imageScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		imageScrollPane.setMinimumSize(new Dimension(23, 300));
		imageScrollPane.setMaximumSize(new Dimension(32767, 2000));
		frmPyxisImposition.getContentPane().add(imageScrollPane, "cell 0 1 5 1,grow");

		layoutPreviewLbl = new JLabel("");
		layoutPreviewLbl.setToolTipText("Low resolution preview of the imposed sets.");
		layoutPreviewLbl.setHorizontalAlignment(SwingConstants.CENTER);

		// Picks the logo from the lower-cased calling app name, and the first match wins. If no
		// name matches, the label stays empty. setPreviewImage repeats the same checks.
		if(callinAppName.toLowerCase().contains("pyxis")){
			layoutPreviewLbl.setIcon(new ImageIcon(PyxisImposition.class.getResource("/ie/rennotec/pyxisimposition/images/Pyxis.png")));
		}else if(callinAppName.toLowerCase().contains("digital")){
			layoutPreviewLbl.setIcon(new ImageIcon(PyxisImposition.class.getResource("/ie/rennotec/pyxisimposition/images/digitalprepressLogo250.png")));
		}else if(callinAppName.toLowerCase().contains("ppdprepress")){
			layoutPreviewLbl.setIcon(new ImageIcon(PyxisImposition.class.getResource("/ie/rennotec/pyxisimposition/images/ppd_prepress250.png")));
		}else if(callinAppName.toLowerCase().contains("easy")){
			layoutPreviewLbl.setIcon(new ImageIcon(PyxisImposition.class.getResource("/ie/rennotec/pyxisimposition/images/XPpress-Prepress300.png")));
		}else if(callinAppName.toLowerCase().contains("intec")){
			layoutPreviewLbl.setIcon(new ImageIcon(PyxisImposition.class.getResource("/ie/rennotec/pyxisimposition/images/intecDesignLink300.png")));
		}

		imageScrollPane.setViewportView(layoutPreviewLbl);

		// Both settings are global, UIManager and the shared ToolTipManager, so they change
		// tooltips in every Swing window of the process.
		UIManager.put("ToolTip.background", new ColorUIResource(255, 255, 250));
		ToolTipManager.sharedInstance().setDismissDelay(12000);

		progressBar = new JProgressBar();
		progressBar.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
		progressBar.setPreferredSize(new Dimension(600, 12));
		progressBar.setMaximumSize(new Dimension(600, 12));
		progressBar.setMinimumSize(new Dimension(600, 12));
		progressBar.setVisible(false);
		// The maximum of 1000 matches the scale used by setIncrement(int).
		progressBar.setMaximum(1000);
		frmPyxisImposition.getContentPane().add(progressBar, "cell 0 2 5 1,alignx center");

		JButton btnOpen = new JButton("Open");
		btnOpen.setToolTipText("Open a document to impose.");
		btnOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Runs the file dialog and the loading on a separate thread.
				showSomeActivityAndLoadFile();

			}
		});
		frmPyxisImposition.getContentPane().add(btnOpen, "cell 0 3");

		settingsPanel = new JPanel();
		settingsPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Imposition Settings", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		frmPyxisImposition.getContentPane().add(settingsPanel, "cell 1 3 3 3,grow");
		settingsPanel.setLayout(new MigLayout("", "[][grow][]", "[][]"));

		lblPageRangeOption = new JLabel("Page Range Option");
		lblPageRangeOption.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
		settingsPanel.add(lblPageRangeOption, "cell 0 0,alignx trailing");

		pageRangeFieldTxt = new JTextField();
		pageRangeFieldTxt.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
		settingsPanel.add(pageRangeFieldTxt, "cell 1 0 2 1,growx");

		pageRangeFieldTxt.setToolTipText("<html>\nEnter page range. Duplicate pages are allowd.\n<hr>\nRange options: 2-13<br>\nComma options: 2,3,4,5,6,7,8,9,10,11,1<br>\nOr a combinationi: 2-12,1\n</html>");
		pageRangeFieldTxt.setColumns(10);

		paperGsmSpin = new JSpinner();
		settingsPanel.add(paperGsmSpin, "cell 0 1");
		paperGsmSpin.setToolTipText("The page weight is usee to calculate the creep.");

		// Uses a Float model for the same reason as the offset model: imposition reads it with a
		// (float) cast. The range is 0 to 5000 and the default is 170.
		paperGsmSpin.setModel(new SpinnerNumberModel(new Float(170), new Float(0.0), new Float(5000), new Float(1)));

		JLabel lblPaperWeight = new JLabel("Paper Weight");
		lblPaperWeight.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
		settingsPanel.add(lblPaperWeight, "cell 0 1,alignx right");

		JLabel lblCreepInfo = new JLabel("Value is used to calculate page creep.");
		settingsPanel.add(lblCreepInfo, "cell 1 1 2 1");
		lblCreepInfo.setFont(new Font("Lucida Grande", Font.PLAIN, 9));

		chckOuterMarks = new JCheckBox("Marks");
		chckOuterMarks.setToolTipText("Add outer trim marks if necessary.");
		chckOuterMarks.setFont(new Font("Lucida Grande", Font.PLAIN, 9));
		frmPyxisImposition.getContentPane().add(chckOuterMarks, "cell 4 3,aligny bottom");

		btnSplit = new JButton("Split");
		btnSplit.setFont(new Font("Lucida Grande", Font.PLAIN, 10));
		// The Split button is created hidden.
		btnSplit.setVisible(false);
		btnSplit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				splitDoc();
			}
		});
		frmPyxisImposition.getContentPane().add(btnSplit, "cell 4 5");

		foldPositionPanel = new JPanel();
		foldPositionPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Fold Position (Vertical or Horizontal)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		frmPyxisImposition.getContentPane().add(foldPositionPanel, "cell 1 6 3 1,grow");
		foldPositionPanel.setLayout(new MigLayout("", "[30px:n,grow][][grow][][][][][][][][grow][grow][][grow][][][]", "[]"));

		rdbtnStandardVerticalSpine = new JRadioButton("Standard Vertical Spine (Default)");
		foldPositionPanel.add(rdbtnStandardVerticalSpine, "cell 1 0,alignx right");
		rdbtnStandardVerticalSpine.setToolTipText("Standard booklet with vertical spone.");
		rdbtnStandardVerticalSpine.setSelected(true);
		buttonGroup.add(rdbtnStandardVerticalSpine);
		rdbtnStandardVerticalSpine.setFont(new Font("Lucida Grande", Font.PLAIN, 10));

		rdbtnHorizontalSpine = new JRadioButton("Horizontal Spine");
		foldPositionPanel.add(rdbtnHorizontalSpine, "cell 4 0 13 1");
		rdbtnHorizontalSpine.setToolTipText("<html>\nPages will be bound using a horizontal spine.<br>\nFor this option, all pages are rotated counter clock-<br>\nwise 90 degrees, apart from the back pages which<br>\nis rotated clockwise 90 degrees. <br>\n<hr>\nThis method can also be used to impose greeting<br>\ncards, for example, where they will be scored using<br>\na horizontal score, as opposed to the standard<br>\nvertical score.\n</html>");
		buttonGroup.add(rdbtnHorizontalSpine);
		rdbtnHorizontalSpine.setFont(new Font("Lucida Grande", Font.PLAIN, 10));

		lblGutterheadTo = new JLabel("Gutter");
		lblGutterheadTo.setEnabled(false);
		frmPyxisImposition.getContentPane().add(lblGutterheadTo, "flowx,cell 1 7,alignx right");

		gutterSpin = new JSpinner();
		gutterSpin.setEnabled(false);
		gutterSpin.setToolTipText("<html>\nGutter refers to the area between document heads.<br>\nThis is only relevant for 4up head to head imposition.\n</html>");
		// Uses a Float model read by imposeFile with a (float) cast. It starts disabled and only
		// becomes active when 4-UP is chosen.
		gutterSpin.setModel(new SpinnerNumberModel(new Float(10), new Float(0.0), new Float(100), new Float(1)));
		frmPyxisImposition.getContentPane().add(gutterSpin, "cell 1 7");

		lblGutterInfo = new JLabel("Horizontal space dividing page heads.");
		lblGutterInfo.setEnabled(false);
		lblGutterInfo.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
		frmPyxisImposition.getContentPane().add(lblGutterInfo, "cell 2 7 2 1");

		btnPage = new JButton("Page");
		btnPage.setFont(new Font("Lucida Grande", Font.PLAIN, 10));
		btnPage.setToolTipText("Keep this window on top of others");
		// The Page button is created hidden. Its action only parses the range field and reports
		// errors; nothing is reordered here.
		btnPage.setVisible(false);
		btnPage.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {

				String pageRange = pageRangeFieldTxt.getText();	//page range text
				reArrangePages(pageRange);

			}
		});
		frmPyxisImposition.getContentPane().add(btnPage, "cell 4 7");

		currentDocNameLbl = new JLabel("");
		currentDocNameLbl.setToolTipText("Current file name opened for processing");
		currentDocNameLbl.setMinimumSize(new Dimension(0, 15));
		currentDocNameLbl.setForeground(Color.RED);
		currentDocNameLbl.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
		frmPyxisImposition.getContentPane().add(currentDocNameLbl, "cell 0 8 5 1,alignx center");

		btnImpose = new JButton("Impose");
		btnImpose.setToolTipText("Click to impose the selected document.");
		// Impose stays disabled until a load or imposition run turns it back on.
		btnImpose.setEnabled(false);
		btnImpose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Each click starts a new thread running imposeRunnable, which disables this
				// button first and enables it again when the run ends.
				imposeThread = new Thread(imposeRunnable);
				imposeThread.start();

			}
		});

		// Smart Impose starts unticked and disabled; enableDisableSmartImpose turns it on when
		// 4-UP is selected.
		chckbxAutoApply = new JCheckBox("Smart Impose");
		chckbxAutoApply.setEnabled(false);
		chckbxAutoApply.setToolTipText("<html>\nTicked by default, Smart Impose will automatically separate<br>\nthe cover of booklets that have a multiple of 4 pages but<br>\nnot a multiple of 8 pages. For example, if Smart Impose is<br>\nticked, a 12 page booklet will be imposed in two parts.<br>\nThe cover will be imposed 2 up, and the remaing 8 pages<br>\nwill be imposed as usual. This feature simply uses the page<br>\nrange options to add an extra front and back cover.<br>\nRemember to only print half the number of covers!<br>\n<hr>\n<b>Note that if the cover is imposed 2 up, it will be opened<br>\nas a separate document.</b>\n\n</html>");
		chckbxAutoApply.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
		frmPyxisImposition.getContentPane().add(chckbxAutoApply, "cell 0 9 2 1");

		numUpCombo = new JComboBox<String>();
		numUpCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				enableDisableSmartImpose();
			}
		});
		numUpCombo.setModel(new DefaultComboBoxModel<String>(new String[] {"2-UP", "4-UP"}));
		frmPyxisImposition.getContentPane().add(numUpCombo, "cell 3 9,growx");

		frmPyxisImposition.getContentPane().add(btnImpose, "cell 4 9,alignx right,aligny center");

		lblOffset = new JLabel("Offset");
		lblOffset.setFont(new Font("Lucida Grande", Font.PLAIN, 9));
		frmPyxisImposition.getContentPane().add(lblOffset, "flowx,cell 4 4");

		marksOffsetSpin = new JSpinner(marksOffsetModel);
		marksOffsetSpin.setToolTipText("<html>\nIf trim marks are too close to the <br>\nfore-edge increase this value <mm).\n</html>");
		marksOffsetSpin.setFont(new Font("Lucida Grande", Font.PLAIN, 9));
		frmPyxisImposition.getContentPane().add(marksOffsetSpin, "cell 4 4");

		// Applies the initial, unticked state of the Top checkbox to the frame.
		setWindowTopOrNot();
		// A null callingFrame centres the window on the screen.
		frmPyxisImposition.setLocationRelativeTo(callingFrame);

		if(externalSource){
			setExternalSource();
		}

	}


	/**
	 * Index 0 is 2-UP. There Smart Impose is cleared and the gutter controls are disabled. Any
	 * other index, meaning 4-UP, enables them and ticks Smart Impose again, so every switch to
	 * 4-UP resets that choice to on.
	 */
	protected void enableDisableSmartImpose() {
		int index = numUpCombo.getSelectedIndex();
		if(index == 0){
			chckbxAutoApply.setSelected(false);
			chckbxAutoApply.setEnabled(false);
			
			lblGutterheadTo.setEnabled(false);
			gutterSpin.setEnabled(false);
			lblGutterInfo.setEnabled(false);
			
		}else{
			//reset auto apply
			chckbxAutoApply.setEnabled(true);
			chckbxAutoApply.setSelected(true);
			
			lblGutterheadTo.setEnabled(true);
			gutterSpin.setEnabled(true);
			lblGutterInfo.setEnabled(true);
		}
	}


	/**
	 * Each call starts a new thread, and the static loadingThread holds only the most recent one.
	 */
	public static void constructorLoad(){
		loadingThread = new Thread(constructorLoadingRunnable);
		loadingThread.start();

	}

	/**
	 * Shows the calling application's logo in the preview in place of a thumbnail, using the same
	 * name checks as initialize.
	 */
	private static void setPreviewImage() {
		if(callinAppName.toLowerCase().contains("pyxis")){
			layoutPreviewLbl.setIcon(new ImageIcon(PyxisImposition.class.getResource("/ie/rennotec/pyxisimposition/images/Pyxis.png")));
		}else if(callinAppName.toLowerCase().contains("digital")){
			layoutPreviewLbl.setIcon(new ImageIcon(PyxisImposition.class.getResource("/ie/rennotec/pyxisimposition/images/digitalprepressLogo250.png")));
		}else if(callinAppName.toLowerCase().contains("ppdprepress")){
			layoutPreviewLbl.setIcon(new ImageIcon(PyxisImposition.class.getResource("/ie/rennotec/pyxisimposition/images/ppd_prepress250.png")));
		}else if(callinAppName.toLowerCase().contains("easy")){
			layoutPreviewLbl.setIcon(new ImageIcon(PyxisImposition.class.getResource("/ie/rennotec/pyxisimposition/images/XPpress-Prepress300.png")));
		}else if(callinAppName.toLowerCase().contains("intec")){
			layoutPreviewLbl.setIcon(new ImageIcon(PyxisImposition.class.getResource("/ie/rennotec/pyxisimposition/images/intecDesignLink300.png")));
		}
	}
	/**
	 * Loads the current source path, either handed in by getInstance or kept from before. It shows
	 * a loading image, refreshes the page data and then puts up a scaled thumbnail. The early
	 * exits restore the logo and enable Impose, except for the path where no image is produced.
	 */
	static Runnable constructorLoadingRunnable = new Runnable() {
		public void run() {

			layoutPreviewLbl.setIcon(new ImageIcon(PyxisImposition.class.getResource("/ie/rennotec/pyxisimposition/images/Loading.gif")));
			String fileName = getSourceFolder();
			// Impose is disabled for the whole load so that an imposition cannot start while the
			// page data is changing.
			btnImpose.setEnabled(false);



			if(fileName != null){


				// A path that starts with a null part, as concatenating one produces, is treated
				// as no file.
				if(fileName.startsWith("null" + FILE_SEPARATOR)){

					btnImpose.setEnabled(true);
					setPreviewImage();
					return;

				}

				if(fileName.trim().length() != 0){


					// Updates the file-name label and reloads the page count and size from the
					// source path.
					setExternalSource();
					setPagesInDocument();
					setPageDimensions(getSourceFolder());

					// The thumbnail is always written to the same import.jpg in the working
					// directory, so each load overwrites the previous one.
					String pathToThumbnail = FULL_PATH_TO_WORKING_DIRECTORY +"import.jpg";

					Thumbnailer.rasterizePDf(fileName, pathToThumbnail);

					// The scale is worked out from the PDF and the current size of the preview
					// pane, which is why a pane resize triggers a reload.
					float scaleValue = Thumbnailer.getScaleValue(fileName, imageScrollPane);
					BufferedImage bi = null;


					try {

						// If reading fails, the catch puts back the logo and enables Impose, and
						// bi stays null, so the return below skips setting an icon.
						bi = Thumbnailer.remoteZoom(pathToThumbnail, scaleValue);
					} catch (IOException e) {

						setPreviewImage();
						btnImpose.setEnabled(true);
					}

					if(bi == null){
						return;
					}

					layoutPreviewLbl.setIcon(new ImageIcon(bi));
					btnImpose.setEnabled(true);

				}else{

					setPreviewImage();
					btnImpose.setEnabled(true);
				}



			}else{

				setPreviewImage();
				btnImpose.setEnabled(true);

			}



		}

	};
	static Thread loadingThread;

	private void showSomeActivityAndLoadFile(){
		loadingThread = new Thread(loadingRunnable);
		loadingThread.start();

	}
	/**
	 * Does the same work as constructorLoadingRunnable, but for a file the user picks. It also
	 * refuses files whose page count is not a multiple of four and remembers the chosen file for
	 * later impositions.
	 */
	Runnable loadingRunnable = new Runnable() {
		public void run() {

			// loadFile returns null when the dialog is cancelled, and the last branch handles that
			// case.
			String fileName = loadFile("Select PDF file");
			btnImpose.setEnabled(false);


			if(fileName != null){
				//cancled
				if(fileName.startsWith("null" + FILE_SEPARATOR)){

					btnImpose.setEnabled(true);
					setPreviewImage();
					return;

				}

				if(fileName.trim().length() != 0 ){


					// A file picked here replaces any document handed in by another frame.
					externalSource = false;


					// The source path is set before the page count so that getPagesInDocument
					// reads the new file.
					PyxisImposition.setSourceFolder(fileName);

					int pageCount = Thumbnailer.getPagesInPDF(getSourceFolder());
					// Booklet imposition needs whole sheets: for example 10 pages gives 10 % 4 = 2
					// and is refused, while 12 or 16 pages pass.
					if(pageCount % 4 != 0){
						Message m = new Message(frmPyxisImposition);
						m.showWarningMessage("To use this option, your PDF must have " + NEWLINE + "a multiple of four pages. You can use " + NEWLINE + "the PDF Toolbox to add or duplicate pages.","Page Count Error");

						// the file opened before stays the one to impose, and its name stays shown
						PyxisImposition.setSourceFolder(getInitialPathAndFileName());
						currentDocNameLbl.setText(getInitialPathAndFileName() == null ? "" : new File(getInitialPathAndFileName()).getName());
						btnImpose.setEnabled(true);
						return;
					}

					layoutPreviewLbl.setIcon(new ImageIcon(PyxisImposition.class.getResource("/ie/rennotec/pyxisimposition/images/Loading.gif")));
					// Remembers the file. Both imposition methods start by setting the source back
					// to it, which discards any reordered copy from an earlier run.
					setInitialPathAndFileName(fileName);


					File f = new File(fileName);
					// The output of a later imposition is named from this path.
					originalPath = f.getParent() + FILE_SEPARATOR;

					setPagesInDocument();
					setPageDimensions(getSourceFolder());

					String pathToThumbnail = FULL_PATH_TO_WORKING_DIRECTORY +"import.jpg";

					Thumbnailer.rasterizePDf(fileName, pathToThumbnail);

					float scaleValue = Thumbnailer.getScaleValue(fileName, imageScrollPane);
					BufferedImage bi = null;

					try {
						bi = Thumbnailer.remoteZoom(pathToThumbnail, scaleValue);
					} catch (IOException e) {//on error - fall back to the default preview

						btnImpose.setEnabled(true);
						setPreviewImage();
					}

					if(bi == null){
						return;
					}



					layoutPreviewLbl.setIcon(new ImageIcon(bi));
					btnImpose.setEnabled(true);


				}else{

					setPreviewImage();
					btnImpose.setEnabled(true);
				}



			}else{

				setPreviewImage();
				btnImpose.setEnabled(true);

			}



		}

	};

	/**
	 * Refreshes the logo, the page data and the file-name label from the current source path, then
	 * enables Impose. It requires a non-null source path.
	 */
	public static void setExternalSource(){

		setPreviewImage();
		setPageDimensions(getSourceFolder());
		setPagesInDocument();
		setPageDimensions(getSourceFolder());

		// Takes the text after the last separator as the name. With no separator, lastIndexOf
		// returns -1 and the whole path is shown.
		int sepPos = getSourceFolder().lastIndexOf(FILE_SEPARATOR);
		currentDocNameLbl.setText(getSourceFolder().substring(sepPos + 1));

		btnImpose.setEnabled(true);

	}

	protected void setWindowTopOrNot() {

		if(chckbxTop.isSelected()){
			frmPyxisImposition.setAlwaysOnTop(true);
		}else{
			frmPyxisImposition.setAlwaysOnTop(false);
		}
	}

	/**
	 * Hands the current source to PDFGenerator to split into single pages.
	 */
	protected void splitDoc() {
		PDFGenerator.dividePdfIntoSinglePages(getSourceFolder());
	}

	/**
	 * Picks the imposition method from the combo box on the impose thread, then puts the logo back
	 * and enables Impose again, whatever the method did.
	 */
	static Runnable imposeRunnable = new Runnable() {
		public void run() {


			//lock buttons.
			btnImpose.setEnabled(false);
			layoutPreviewLbl.setText("");


			// Index 1 is 4-UP and index 0 is 2-UP, in the order the combo model was filled.
			if(numUpCombo.getSelectedIndex() == 1){//4up
				imposeFile();

			}else{//2up
				imposeFile2Up();
			}


			setPreviewImage();
			btnImpose.setEnabled(true);
			//unlock buttons.

		}

	};

	/**
	 * After a load this holds the source's parent folder with a trailing separator. After
	 * imposeFile2Up copies the file it holds the full source path, which groupPages uses to name
	 * the 2-up output.
	 */
	private static String originalPath;

	/**
	 * Deletes only the direct entries of the folder. File.delete returns false for a subfolder
	 * that is not empty, and that result is ignored, so such folders remain.
	 */
	private static void deleteFiles(String folder) {
		File directory = new File(folder);
		// get all the files from a directory
		if(directory.exists()){
			File[] files = directory.listFiles();
			if(files != null){
				for (int i = 0; i < files.length; i++) {

					files[i].delete();
				}
			}

		}

	}

	/**
	 * Runs the 4-up imposition. It resets the state, can apply a smart or typed page range, crops
	 * the pages with creep and gutter, makes a base sheet sized for four pages, imposes each plate
	 * that PageSorter lists, then merges the plates.
	 */
	protected static void imposeFile() {

		setSourceFolder(unique.getInitialPathAndFileName());//reset this impostion object
		setPagesInDocument();//a page range of the last run may have changed the count

		coverSeparate = false;//must be reset at OK button press
		layoutPreviewLbl.setIcon(new ImageIcon(PyxisImposition.class.getResource("/ie/rennotec/pyxisimposition/images/Loading.gif")));//load progress image



		PyxisCropPage.resetVariables();//reset all the variables from the crop page class to a default place.

		deleteFiles(FULL_PATH_TO_WORKING_DIRECTORY);//remove all the trailing files in the picture directory
		deleteFiles(FULL_PATH_TO_SPLIT_DIRECTORY);//remove all working files in the pdf page directory

		// The path is relative, so it is resolved against the process's working directory.
		File f = new File("WorkingFile.pdf");
		if(f.exists()){//delete the working file if it exists
			f.delete();
		}

		if(pagePathsArray != null){
			pagePathsArray.clear();//reset the arraylist that holds the individual page paths;
		}

		pagePathsArray = new ArrayList<String>();//clear any old paths from array before we begin a new imposition
		finalPDFPageSizeWidthByHeight = new float[2];

		// Clears the counters and flags left by a previous run; the plate loop relies on
		// plateCounter starting at 0.
		PDFGenerator.layerCounter = 0;
		combined = null;
		plateCounter = 0;
		thumbnailDistance = 0f;
		PyxisCropPage.setGutterAdjust(0);
		PyxisCropPage.setPositveGutterShift(false);
		PDFGenerator.designPageSizeSet = false;

		// Makes sure the data folder tree under the user's home exists before any file is written
		// into it.
		createDirectory(HOME_PATH +FILE_SEPARATOR + "PyxisImposition_Data");
		createDirectory(HOME_PATH +FILE_SEPARATOR +  "PyxisImposition_Data" +FILE_SEPARATOR+  "Pyxis_Imposition_Working_Directory");
		createDirectory(HOME_PATH +FILE_SEPARATOR +  "PyxisImposition_Data" +FILE_SEPARATOR+  "Pyxis_Imposition_Page_Directory");

		createDirectory(FULL_PATH_TO_WORKING_DIRECTORY);//picture dir
		// This path is relative to the process's working directory.
		createDirectory("ImpositionTempFiles");


		boolean pageError = false;

		// Smart Impose overwrites anything typed in the range field with the cover range built by
		// checkDocNumbers, or leaves it empty.
		if(chckbxAutoApply.isSelected()){//add page numbers here to the range options

			pageRangeFieldTxt.setText("");

			pageError = checkDocNumbers();


		}

		if(pageError){
			return;
		}

		String pageRange = pageRangeFieldTxt.getText();//page range text

		if(pageRange.trim().length() != 0){

			// Returns null, after showing a warning, when the range text does not parse.
			ArrayList<String> pageArray = reArrangePages(pageRange);

			if(pageArray == null){//pageerror
				return;
			}

			// The document now counts as many pages as there are range entries. For example,
			// "1,2,1-12,11,12" gives 16.
			setPagesInDocument(pageArray.size());

			//split source docment
			int pages = PDFGenerator.dividePdfIntoSinglePages(getSourceFolder());

			// Every entry has to be a page between 1 and the split page count, or the run stops
			// after a warning.
			boolean valid = checkIfValid(pages, pageArray);

			if(!valid){
				return;
			}

			//using the page array, re-order pages
			ArrayList<String> reArrangedPaths = createArrayListOfPaths(pageArray);

			// Only the closing ".pdf", in any case, is replaced; book.pdf and book.PDF both become
			// book_Pages_Reordered.pdf.
			String nameToSave = getSourceFolder().replaceAll("(?i)\\.pdf$", "_Pages_Reordered.pdf");
			// Builds a new PDF from the split page files in range order and uses it as the source
			// from here on.
			PDFGenerator.reArrangeDocument(nameToSave, reArrangedPaths);
			setSourceFolder(nameToSave);

			int sepPos = nameToSave.lastIndexOf(FILE_SEPARATOR);
			currentDocNameLbl.setText(nameToSave.substring(sepPos + 1));

		}

		// Sets up PyxisMediaBoxes for this source before the bleed is read with the no-argument
		// getter.
		PyxisMediaBoxes.getInstance(frmPyxisImposition, getSourceFolder());
		float bleedValueInPointsCrop = 0f;

		bleedValueInPointsCrop = PyxisMediaBoxes.getBleedValueInPoints();


		// gutterMM and paperWeight are passed on to cropThisPage.
		float gutterMM = (float) gutterSpin.getValue();

		float paperWeight = (float) paperGsmSpin.getValue();
		// Passes pages / 4, using integer division, as the plate count for the progress step. For
		// example, 16 pages gives 4, so each plate adds 250.
		setIncrement(getPagesInDocument() / 4);
		PyxisCropPage.cropThisPage(getSourceFolder(), getPagesInDocument(), paperWeight, gutterMM);


		// Creep and gutter shift are computed by cropThisPage and must be read after that call.
		float spineCreep = PyxisCropPage.getFullSpineCreep();
		float gutterAdjust = PyxisCropPage.getGutterAdjust();
		boolean positiveGutterShift = PyxisCropPage.isPositveGutterShift();
		// Two pages side by side, with the inner bleeds removed and creep added. For example, a
		// page of 420 by 595 pt with 9 pt of bleed and 1.5 pt of creep gives a width of 840 - 18 +
		// 1.5 = 823.5. The height is twice the page height, plus twice the gutter adjustment when
		// the shift is positive and minus it otherwise.
		if(positiveGutterShift){

			PDFGenerator.createPdfDocument(((getPageDimensions()[0] * 2)-(bleedValueInPointsCrop * 2)) + spineCreep, (getPageDimensions()[1] * 2) + (gutterAdjust * 2), FULL_PATH_TO_WORKING_DIRECTORY + "base.pdf","BIGBASE");
			finalPDFPageSizeWidthByHeight[0] = ((getPageDimensions()[0] * 2)-(bleedValueInPointsCrop * 2)) + spineCreep;
			finalPDFPageSizeWidthByHeight[1] = (getPageDimensions()[1] * 2) + (gutterAdjust * 2);

		}else{
			PDFGenerator.createPdfDocument(((getPageDimensions()[0] * 2) -(bleedValueInPointsCrop * 2)) + spineCreep, (getPageDimensions()[1] * 2) - (gutterAdjust * 2), FULL_PATH_TO_WORKING_DIRECTORY + "base.pdf","BIGBASE");
			finalPDFPageSizeWidthByHeight[0] = ((getPageDimensions()[0] * 2) -(bleedValueInPointsCrop * 2)) + spineCreep;
			finalPDFPageSizeWidthByHeight[1] = (getPageDimensions()[1] * 2) - (gutterAdjust * 2);

		}

		// A plate string must hold at most four numbers, or the assignment in the inner loop
		// throws.
		int[] pagesOnPlate = new int[4];
		//sort the pages into 4-up plates
		PageSorter ps = new PageSorter(frmPyxisImposition, getSourceFolder(), getPagesInDocument(), 4);
		setPlatesArray(ps.createSection(getPagesInDocument(), 1, getPagesInDocument()));


		// The plate index goes unused; plateCounter, which starts at 0 and is increased once per
		// pass, chooses the entry instead.
		for(int plate = 0;plate < getPlatesArray().length;plate ++){

			String[] pagesOnPlateArray = getPlatesArray()[plateCounter].split(",");//split at the commas

			int count = 0;
			for(String sPlate: pagesOnPlateArray){//split into ints
				pagesOnPlate[count] = Integer.parseInt(sPlate);
				count ++;
			}


			setPagesOnPlate(pagesOnPlate);

			doProgressWork();
			// Plate files are numbered from 1: Plate_1.pdf, Plate_2.pdf and so on.
			String plateName = "Plate_" + (plateCounter + 1) + ".pdf";

			// Every plate draws its pages from cropped.pdf in the working directory.
			PDFGenerator.imposePages(getPagesOnPlate(), FULL_PATH_TO_WORKING_DIRECTORY + "cropped.pdf", FULL_PATH_TO_WORKING_DIRECTORY + plateName, bleedValueInPointsCrop);
			plateCounter++;
		}

		//imposing pages is complete - group plates
		movePreviewScrollBar();
		// Merges the plates into the final 4-up document, plus a separate cover when coverSeparate
		// is set.
		groupPages(4);
		setPreviewImage();

		progressBar.setVisible(false);
		progressBar.setValue(0);


	}


	/**
	 * Rewrites the PDF at path in place. Every page passes once through rotateDocument with 90;
	 * the last page then goes through two more calls, via Rotatecc90.pdf and Rotate180.pdf, before
	 * the result is written back to path.
	 */
	private static void rotateForHorizontalSpine(String path){
		// Called here only for its side effect of setting noPages; the rotation it returns is
		// ignored.
		getRotation(path);
		ArrayList<Integer> pageRangeAL = new ArrayList<Integer>();
		for(int i = 0; i < noPages; i ++){
			pageRangeAL.add(i + 1);
			// The numbers are added in rising order, so sorting never changes the list.
			Collections.sort(pageRangeAL);
		}
		String pathcc90 = FULL_PATH_TO_WORKING_DIRECTORY + "Rotatecc90.pdf";
		String path180 = FULL_PATH_TO_WORKING_DIRECTORY + "Rotate180.pdf";
		Rotator rotator = new Rotator();
		int newRotation = 90;

		rotator.rotateDocument(pageRangeAL, path, pathcc90, newRotation);//rotate all pages

		pageRangeAL.clear();
		// From here on only the last page, the back cover, is rotated.
		pageRangeAL.add(noPages);
		rotator.rotateDocument(pageRangeAL, pathcc90, path180, newRotation);
		rotator.rotateDocument(pageRangeAL, path180, path, newRotation);//do the back page




	}

	/**
	 * Holds the page count set by getRotation for rotateForHorizontalSpine. If loading fails it
	 * keeps its previous value.
	 */
	static int noPages = 0;
	/**
	 * Returns the rotation of the first page. When the file cannot be loaded it returns 0 and
	 * leaves noPages unchanged.
	 */
	private static int getRotation(String path) {
		PDDocument doc = null;
		try {
			doc = PDDocument.load(new File(path));
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}

		noPages = doc.getNumberOfPages();


		PDPage page = doc.getPage(0);
		int rotate = page.getRotation();


		if(doc != null){
			try {
				doc.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return rotate;
	}


	/**
	 * Runs the 2-up imposition. It works on a copy of the source at WORKING_PDF, can rotate for a
	 * horizontal spine, apply a page range and add a trim box or marks, then crops and imposes two
	 * pages per plate and merges the plates into a file named after the original source.
	 */
	protected static void imposeFile2Up() {
		setSourceFolder(unique.getInitialPathAndFileName());//reset this impostion object
		setPagesInDocument();//a page range of the last run may have changed the count

		coverSeparate = false;//must be reset at OK button press
		layoutPreviewLbl.setIcon(new ImageIcon(PyxisImposition.class.getResource("/ie/rennotec/pyxisimposition/images/Loading.gif")));//load progress image



		PyxisCropPage.resetVariables();//reset all the variables from the crop page class to a default place.

		deleteFiles(FULL_PATH_TO_WORKING_DIRECTORY);//remove all the trailing files in the picture directory
		deleteFiles(FULL_PATH_TO_SPLIT_DIRECTORY);//remove all working files in the pdf page directory

		File f = new File("WorkingFile.pdf");
		if(f.exists()){//delete the working file if it exists
			f.delete();
		}

		if(pagePathsArray != null){
			pagePathsArray.clear();//reset the arraylist that holds the individual page paths;
		}

		pagePathsArray = new ArrayList<String>();//clear any old paths from array before we begin a new imposition
		finalPDFPageSizeWidthByHeight = new float[2];

		PDFGenerator.layerCounter = 0;
		combined = null;
		plateCounter = 0;
		thumbnailDistance = 0f;
		PyxisCropPage.setGutterAdjust(0);
		PyxisCropPage.setPositveGutterShift(false);
		PDFGenerator.designPageSizeSet = false;

		createDirectory(HOME_PATH +FILE_SEPARATOR + "PyxisImposition_Data");
		createDirectory(HOME_PATH +FILE_SEPARATOR +  "PyxisImposition_Data" +FILE_SEPARATOR+  "Pyxis_Imposition_Working_Directory");
		createDirectory(HOME_PATH +FILE_SEPARATOR +  "PyxisImposition_Data" +FILE_SEPARATOR+  "Pyxis_Imposition_Page_Directory");

		createDirectory(FULL_PATH_TO_WORKING_DIRECTORY);//picture dir
		createDirectory("ImpositionTempFiles");


		boolean pageError = false;

		try {
			// Both this call and copyFileViaStream store the full source path. groupPages(2) names
			// the output from it, so the result goes beside the source and not beside the working
			// copy.
			setOriginalPath(getSourceFolder());
			copyFileViaStream(getSourceFolder(), WORKING_PDF);
		} catch (IOException e2) {

			e2.printStackTrace();
			msg.showErrorMessage("The document could not be copied for imposition. More information: " + e2.getMessage(), "File Error");
			return;
		}

		// From here on only the copy is changed, so rotation, marks and trim boxes never touch the
		// user's file.
		setSourceFolder(WORKING_PDF);
		if(rdbtnHorizontalSpine.isSelected()){//then rotate the pdf;
			rotateForHorizontalSpine(WORKING_PDF);
		}
		

		// Smart Impose writes the cover range for counts that leave 4 over a multiple of 8; see
		// checkDocNumbers.
		if(chckbxAutoApply.isSelected()){//add page numbers here to the range options

			pageRangeFieldTxt.setText("");

			checkDocNumbers();


		}

		if(pageError){
			return;
		}

		String pageRange = pageRangeFieldTxt.getText();//page range text
		boolean trimAndMarksChecked = false;
		if(pageRange.trim().length() != 0){

			ArrayList<String> pageArray = reArrangePages(pageRange);

			if(pageArray == null){//pageerror
				return;
			}

			setPagesInDocument(pageArray.size());

			//split source docment
			int pages = PDFGenerator.dividePdfIntoSinglePages(getSourceFolder());

			boolean valid = checkIfValid(pages, pageArray);

			if(!valid){
				return;
			}

			//using the page array, re-order pages
			ArrayList<String> reArrangedPaths = createArrayListOfPaths(pageArray);

			// Unlike the 4-up path, this replaces every lowercase ".pdf" anywhere in the working
			// path, not just the one at the end.
			String nameToSave = getSourceFolder().replace(".pdf".toLowerCase(), "_Pages_Reordered.pdf");
			PDFGenerator.reArrangeDocument(nameToSave, reArrangedPaths);
			setSourceFolder(nameToSave);



			//check for trim marks if necessary.
			boolean trimBoxNeeded = TrimAndBleedMaker.checkIfWeNeedToAddATrimBox(getSourceFolder());
			// Adds a trim box to the reordered file in place when TrimAndBleedMaker reports that
			// one is needed.
			if(trimBoxNeeded){

				try {
					TrimAndBleedMaker.drawTrimBox(getSourceFolder(), getSourceFolder());
				} catch (IOException e1) {
					e1.printStackTrace();

				}//add a trim box
			}

			// Draws the marks in place using the offset from the spinner. trimAndMarksChecked then
			// stops the block below from drawing them a second time.
			if(chckOuterMarks.isSelected()){
				float offset = (float) marksOffsetSpin.getValue();
				try {
					TrimAndBleedMaker.drawCropMarksBasedOnTrimBox(getSourceFolder(), getSourceFolder(), offset,7);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			setPageDimensions(getSourceFolder());
			trimAndMarksChecked = true;
			//end mark check


			int sepPos = nameToSave.lastIndexOf(FILE_SEPARATOR);
			currentDocNameLbl.setText(nameToSave.substring(sepPos + 1));

		}

		// Runs when no page range was applied: the marks go on the working copy instead, still
		// only once per run.
		if(chckOuterMarks.isSelected() && !trimAndMarksChecked){
			//draw marks here
			float offset = (float) marksOffsetSpin.getValue();
			try {
				TrimAndBleedMaker.drawCropMarksBasedOnTrimBox(getSourceFolder(), getSourceFolder(), offset, 8);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// The size is read again because the steps above may have rewritten the source in place.
		setPageDimensions(getSourceFolder());
		float bleedValueInPointsCrop = 0f;

		bleedValueInPointsCrop = PyxisMediaBoxes.getBleedValueInPoints(getSourceFolder());

		float paperWeight = (float) paperGsmSpin.getValue();
		// Passes pages / 2, using integer division, as the plate count for the progress step. For
		// example, 12 pages gives 6, so each plate adds about 166.
		setIncrement(getPagesInDocument() / 2);
		// A 2-up layout has no head-to-head gutter, so the gutter value passed in is 0.
		PyxisCropPage.cropThisPage(getSourceFolder(), getPagesInDocument(), paperWeight, 0);


		float spineCreep = PyxisCropPage.getFullSpineCreep();

		// The base sheet is two pages wide, less both inner bleeds plus creep, and one page high.
		PDFGenerator.createPdfDocument(((getPageDimensions()[0] * 2) -(bleedValueInPointsCrop * 2)) + spineCreep, getPageDimensions()[1], FULL_PATH_TO_WORKING_DIRECTORY + "base.pdf","BIGBASE");
		finalPDFPageSizeWidthByHeight[0] = ((getPageDimensions()[0] * 2) -(bleedValueInPointsCrop * 2)) + spineCreep;
		finalPDFPageSizeWidthByHeight[1] = getPageDimensions()[1] * 2;


		int[] pagesOnPlate = new int[2];
		//sort the pages into 2-up plates
		PageSorter ps = new PageSorter(frmPyxisImposition, getSourceFolder(), getPagesInDocument(), 2);
		setPlatesArray(ps.create2UPSection(getPagesInDocument(), 1, getPagesInDocument()));

		// The plate trim box runs from the bleed to the sheet width minus the bleed on x, and
		// copies the source trim box on y. For example, a width of 823.5 with 9 pt of bleed gives
		// x from 9 to 814.5.
		PDRectangle trect = PyxisMediaBoxes.getTrimBox(getSourceFolder());
		PDRectangle trimBox = new PDRectangle();
		trimBox.setUpperRightX(finalPDFPageSizeWidthByHeight[0] - bleedValueInPointsCrop);
		trimBox.setLowerLeftX(bleedValueInPointsCrop);
		trimBox.setUpperRightY(trect.getUpperRightY());
		trimBox.setLowerLeftY(trect.getLowerLeftY());
		System.out.println("xxxx 4");


		boolean trimBoxDrawnOnFirst = false;
		float bleedValuePTS = PyxisMediaBoxes.getBleedValueInPoints(getSourceFolder());
		System.out.println("bleed " + bleedValuePTS);
		// With less than 2 pt of bleed the flag starts true, so no trim box is drawn; otherwise
		// one is drawn on the first plate only.
		if(bleedValuePTS < 2f){
			trimBoxDrawnOnFirst = true;
		}
		for(int plate = 0;plate < getPlatesArray().length;plate ++){

			// As in imposeFile, plateCounter selects the entry, and each plate string must hold at
			// most two numbers.
			String[] pagesOnPlateArray = getPlatesArray()[plateCounter].split(",");//split at the commas

			int count = 0;
			for(String sPlate: pagesOnPlateArray){//split into ints
				pagesOnPlate[count] = Integer.parseInt(sPlate);
				count ++;
			}

			setPagesOnPlate(pagesOnPlate);

			doProgressWork();
			String plateName = "Plate_" + (plateCounter + 1) + ".pdf";

			PDFGenerator.imposePages2Up(getPagesOnPlate(), FULL_PATH_TO_WORKING_DIRECTORY + "cropped.pdf", FULL_PATH_TO_WORKING_DIRECTORY + plateName, bleedValueInPointsCrop);
		
			//check if trim box is needed
			if(!trimBoxDrawnOnFirst){
				TrimAndBleedMaker.drawTrimBox(FULL_PATH_TO_WORKING_DIRECTORY + plateName, trimBox);
				trimBoxDrawnOnFirst = true;
			}
			
			plateCounter++;
			
		}

		//imposing pages is complete - group plates
		groupPages(2);
		setPreviewImage();

		progressBar.setVisible(false);
		progressBar.setValue(0);


	}

	/**
	 * Copies the file in 4096-byte chunks and records sourceFile as originalPath. The destination
	 * is created or truncated before the source is checked, so a source that is not a regular file
	 * leaves an empty destination.
	 */
	protected static void copyFileViaStream(String sourceFile , String destinationFile) throws IOException{

		File fromCur = new File(sourceFile);
		setOriginalPath(sourceFile);
		File toNew = new File(destinationFile);
		FileInputStream from = null;
		FileOutputStream to = null;

		to = new FileOutputStream(toNew);
		byte[] buffer = new byte[4096];
		if(fromCur.isFile()){

            from = new FileInputStream(fromCur);

            int bytesRead;
            while((bytesRead = from.read(buffer)) != -1){
                to.write(buffer, 0, bytesRead); // write
            }
        }

		if(from != null){
			from.close();
		}
		if(to != null){
			// Closing the output flushes what has been written.
			to.close(); // flush and close the stream
		}


	}

	/**
	 * Walks the component tree depth first and removes every AbstractButton from its parent. Null
	 * input is ignored.
	 */
	public void removeMinMaxAndX (Component component)
	{
	  if (component == null)
	  {
	    return;
	  }

	  if (component instanceof AbstractButton)
	  {
	    component.getParent().remove(component);
	  }

	  if (component instanceof Container)
	  {
	    Component[] components = ((Container) component).getComponents();
	    int x = 0; 
	    for (int y = components.length; x < y; x++)
	    {
	      removeMinMaxAndX(components[x]);
	    }
	  }
	}

	/**
	 * Decides the Smart Impose cover range. A page count that leaves 4 over a multiple of 8 gets a
	 * range that repeats the first two and the last two pages. For example, 12 pages gives
	 * "1,2,1-12,11,12", which is 16 entries, and sets coverSeparate. Any other count that is not a
	 * multiple of 8, such as 10, returns true after a warning. A count of 0 or 16 passes without
	 * changes.
	 */
	private static boolean checkDocNumbers(){boolean pageError = false;
	int pages = getPagesInDocument();
	if(pages % 8 == 4){

		String last = String.valueOf(pages);
		String secondLast = String.valueOf(pages - 1);
		String rangeString = "1,2,1-" + last + "," + secondLast + "," + last; 


		pageRangeFieldTxt.setText(rangeString);
		coverSeparate = true;
	}else{
		if(pages % 8 != 0){
			pageError = true;
			setPreviewImage();
			msg.showWarningMessage("Please ensure you have enough pages to create a booklet!","Page Range Error");
		}

	}
	return pageError;
	}

	/**
	 * Checks the entries in order and stops at the first one outside 1 to pages, showing one
	 * warning. It returns true when every entry fits.
	 */
	private static boolean checkIfValid(int pages, ArrayList<String> pageArray) {
		boolean pagesValid = true;
		for(String s: pageArray){
			int p = Integer.parseInt(s);
			if(p < 1 || p > pages){
				pagesValid = false;
				setPreviewImage();
				msg.showWarningMessage("Page Range Error. Please ensure that you have entered a valid page range..","Page Range Error");
				break;
			}
		}
		return pagesValid;
	}

	/**
	 * Maps each page number to pdf_<n>.pdf in the split directory. A duplicate number maps to the
	 * same file again, which is how a page can appear twice.
	 */
	private static ArrayList<String> createArrayListOfPaths(ArrayList<String> pageArray) {
		ArrayList<String> reArrangedPaths = new ArrayList<String>();

		for(String s: pageArray){
			String splitName = "pdf_" + s + ".pdf";
			reArrangedPaths.add(FULL_PATH_TO_SPLIT_DIRECTORY + splitName);
		}
		return reArrangedPaths;

	}

	/**
	 * Expands the range text into a list of page-number strings. A bare number adds itself and
	 * "a-b" adds a to b inclusive. For example, "2-4,1" gives 2, 3, 4, 1. Any part that does not
	 * parse, such as "", "x" or "-3", shows a warning and returns null.
	 */
	private static ArrayList<String> reArrangePages(String pageRange) {
		pageRange = pageRange.replace(" ", "");//remove white space
		//remove special characters apart from the comman and the dash
		pageRange = pageRange.replaceAll("[^-,\\da-zA-Z\\s]|(?<!,)\\s", "");


		ArrayList<String> pageNumbers = new ArrayList<String>();
		String[] pageArray = pageRange.split(",");
		try {

			for(String s: pageArray){//if page has a dash then we are dealing with a range
				if (s.contains("-")){
					// -1 keeps an empty end, so "2-" fails to parse like any other text
					String[] pageArrayDash = s.split("-", -1);
					String rangeStartNo = pageArrayDash[0].replace(" ", "");
					String rangeEndNo = pageArrayDash[1].replace(" ","");
					// Only the first two dash parts are used, so "1-2-3" is read as 1 to 2.
					int rangeStart = Integer.valueOf(rangeStartNo);
					int rangeEnd = Integer.valueOf(rangeEndNo);
					ArrayList<Integer> range = new ArrayList<Integer>();
					// A range is inclusive: "2-5" adds 2 here, then 3, 4 and 5 in the loop. When
					// the end is below the start, only the start is added. Entries without a dash
					// must be numbers too; checkIfValid later checks that they are in the document.
					pageNumbers.add(rangeStartNo);
					int difference = rangeEnd - rangeStart;
					for(int i = 0; i < difference; i ++){

						range.add(rangeStart + 1);
						pageNumbers.add(String.valueOf((rangeStart + i) + 1));
					}

				}else{
					pageNumbers.add(String.valueOf(Integer.valueOf(s)));
				}

			}
			return pageNumbers;

		} catch (NumberFormatException e) {
			setPreviewImage();
			msg.showWarningMessage("Error parsing selected range. Please check that you have entered valid data." ,"Page Range Error");
			e.printStackTrace();

		}

		return null;

	}

	/**
	 * Spreads the 1000-step bar over the plates. For example, 8 plates gives 125 per plate. A
	 * count of 0 is treated as 1 to avoid dividing by zero, so the single step fills the whole
	 * bar.
	 */
	public static void setIncrement(int plates) {
		//progress bar is 1000 long, so divide 1000 by the number of plates to get the increment
		int divisor = plates;
		if(divisor == 0){
			divisor = 1;
		}
		double increment = 1000.0 / divisor;

		setIncrement(increment);
	}

	/**
	 * The current value is read back as an int and the increment added, then truncated again. With
	 * an increment of 333.33, the value goes from 0 to 333, then 666, then 999.
	 */
	public static void doProgressWork() {
		progressBar.setVisible(true);//makes progressbar vsible
		double currentProgesss = progressBar.getValue();
		progressBar.setValue((int) (currentProgesss + getIncrement()));
		movePreviewScrollBar();
	}

	/**
	 * Scrolls the preview fully to the right.
	 */
	public static void movePreviewScrollBar(){
		JScrollBar bar = imageScrollPane.getHorizontalScrollBar();
		int max = bar.getMaximum();
		bar.setValue(max);//keeps the document at the right
	}


	/**
	 * Merges the plate files into the final document. For 2-up the name comes from originalPath,
	 * so /docs/book.PDF becomes /docs/book_Magazine_Imposed.pdf, and that name also becomes the
	 * source path. For 4-up the name comes from the current source, which may already end in
	 * _Pages_Reordered.pdf.
	 */
	private static void groupPages(int nup) {


		String newName;

		if(nup == 2){
			newName = getOriginalPath().replaceAll("(?i)\\.pdf$", "_Magazine_Imposed.pdf");
			setSourceFolder(newName);

		}else{
			newName = getSourceFolder().replaceAll("(?i)\\.pdf$", "_Magazine_Imposed.pdf");
		}
		if(coverSeparate){//only for 4-UP
			// Needs at least two plate paths. Index 1 is removed before index 0 so that removing
			// the first does not shift the second.
			ArrayList<String> coverPages = new ArrayList<String>();
			coverPages.add(pagePathsArray.get(0));
			coverPages.add(pagePathsArray.get(1));
			pagePathsArray.remove(1);
			pagePathsArray.remove(0);
			String nameToSave = getSourceFolder().replace(".pdf".toLowerCase() , "_Mag_Cover_Imposed.pdf");

			PDFGenerator.createFinalImposedDoc(nameToSave, coverPages);
		}

		PDFGenerator.createFinalImposedDoc(newName, pagePathsArray);
		
	}
	
	/**
	 * Holds the 0-based index of the plate being imposed; it also numbers the plate files. It is
	 * reset at the start of each imposition.
	 */
	static int plateCounter = 0;

	static Thread imposeThread;
	private static JSpinner paperGsmSpin;
	private static JSpinner gutterSpin;
	private static JProgressBar progressBar;
	private static JButton btnImpose;
	private static JScrollPane imageScrollPane;
	private JLabel lblPageRangeOption;
	private static JTextField pageRangeFieldTxt;
	private JButton btnPage;
	private JButton btnSplit;
	private static JCheckBox chckbxAutoApply;
	private static JLabel currentDocNameLbl;
	private JCheckBox chckbxTop;
	private JButton btnClose;
	private static JComboBox<String> numUpCombo;
	private JLabel lblGutterheadTo;
	private JLabel lblGutterInfo;

	public static JCheckBox chckOuterMarks;
	private static JRadioButton rdbtnStandardVerticalSpine;
	private static JRadioButton rdbtnHorizontalSpine;
	private final ButtonGroup buttonGroup = new ButtonGroup();
	private JPanel foldPositionPanel;
	private JPanel settingsPanel;
	private static JSpinner marksOffsetSpin;
	private JLabel lblOffset; 




	/**
	 * Opens a native file dialog and returns the chosen path, or null on cancel. It also shows the
	 * chosen name in the label.
	 */
	protected static String loadFile(String title) {


		FileDialog fd = new FileDialog(frmPyxisImposition);
		fd.setFilenameFilter(new FilenameFilter() {
			public boolean accept(File dir, String name) {

				// Accepts only names ending in exactly ".pdf" or ".PDF", so a mixed case such as
				// ".Pdf" is filtered out.
				if(name.endsWith(".pdf") || name.endsWith(".PDF")){
					return true;
				}else{
					return false;
				}

			}
		});
		fd.setFile("*.pdf");
		fd.setLocation(50,50);
		fd.setVisible(true);

		if(fd.getFile() == null)
			return null;


		if(!fd.getFile().startsWith("null" + FILE_SEPARATOR)){
			currentDocNameLbl.setText(fd.getFile());
		}

		// Joins the dialog's folder, a platform separator and the file name.
		return fd.getDirectory() + System.getProperty("file.separator") + fd.getFile();
	}

	/**
	 * Opens the file in the desktop's default application, but only when it exists and Desktop is
	 * supported. Any error is printed and not passed on.
	 */
	public static void displayFile(String source) {
		try {
			File pdfFile = new File(source);
			if (pdfFile.exists()) {
				if (Desktop.isDesktopSupported()) {
					Desktop.getDesktop().open(pdfFile);        	
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace(); 
		}
	}


	/**
	 * Despite its name, this holds the full path of the PDF being worked on, which changes during
	 * a run as reordered or working copies take its place.
	 */
	public static void setSourceFolder(String sourceFolder) {
		PyxisImposition.sourceFolder = sourceFolder;
	}

	public static String getSourceFolder(){
		return sourceFolder;
	}


	public void setPageImage(BufferedImage pageImage) {
		PyxisImposition.pageImage = pageImage;
	}

	public BufferedImage getPageImage() {
		return pageImage;
	}

	public JLabel getLayoutPreviewLbl() {
		return layoutPreviewLbl;
	}

	public static void setPlatesArray(String[] platesArray) {
		PyxisImposition.platesArray = platesArray;
	}

	public static String[] getPlatesArray() {
		return platesArray;
	}


	/**
	 * Loads the current source to count its pages, and closes it in finally whether or not loading
	 * succeeded.
	 */
	public static void setPagesInDocument() {


		PDDocument pdDoc = null;

		try {
			// The previous count stays in place when the path starts with a null part or the load
			// fails.
			if(getSourceFolder().startsWith("null" + FILE_SEPARATOR)){
				return;
			}

			pdDoc = PDDocument.load(new File(getSourceFolder()));
			int pages = pdDoc.getNumberOfPages();
			pagesInDocument = pages;

		} catch (IOException e) {
			e.printStackTrace();
		}finally{

			if(pdDoc != null){
				try {
					pdDoc.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Used after a page range is applied, so the count equals the number of range entries.
	 */
	public static void setPagesInDocument(int pages) {

		pagesInDocument = pages;

	}


	/**
	 * Returns the File object whether it already existed, was created, or could not be created, so
	 * callers cannot tell that creation failed.
	 */
	protected static File createDirectory(String directory){
		File dir = new File(directory);
		if(dir.exists()){
			return dir;
		}
		if( dir.mkdirs() ){
			return dir;
		}else{
			return dir;
		}
	}


	/**
	 * Uses 72 points per inch and 25.4 mm per inch: for example, 10 mm is 720 / 25.4, about 28.35
	 * pt.
	 */
	public static float getPointsFromMM(float mm) {
		return (72 * mm) / 25.4f;
	}

	/**
	 * Does the reverse conversion: 72 pt gives 25.4 mm.
	 */
	public float getMMfromPOINTS(float pt){
		return (pt * 25.4f) / 72;
	}


	/**
	 * Makes a base page in ImpositionTempFiles under the home folder, converting millimetres to
	 * points first. For example, 210 by 297 mm gives about 595.3 by 841.9 pt.
	 */
	public static void createBasePdfPageUsingMM(int widthInMM,int heightInMM){
		String path = HOME_PATH +FILE_SEPARATOR+ "ImpositionTempFiles" + FILE_SEPARATOR;
		createDirectory(path);

		PDFGenerator.getInstance(frmPyxisImposition);
		PDFGenerator.createPdfDocument(getPointsFromMM(widthInMM), getPointsFromMM(heightInMM),  path +FILE_SEPARATOR+ "base.pdf","STANDARDBASE");

	}
	/**
	 * Does the same as createBasePdfPageUsingMM, but takes the size in points directly.
	 */
	public static void createBasePdfPageUsingPOINTS(float widthInPTS,float heightInPTS){

		String path = HOME_PATH +FILE_SEPARATOR+ "ImpositionTempFiles" + FILE_SEPARATOR;
		createDirectory(path);

		PDFGenerator.getInstance(frmPyxisImposition);
		PDFGenerator.createPdfDocument(widthInPTS, heightInPTS, path +FILE_SEPARATOR+ "base.pdf","STANDARDBASE");
	}

	/**
	 * @return the pagesInDocument
	 */
	public static int getPagesInDocument() {
		return pagesInDocument;
	}


	public static void setPagesOnPlate(int[] pagesOnPlate) {
		PyxisImposition.pagesOnPlate = pagesOnPlate;
	}

	/**
	 * @return the pagesOnPlate
	 */
	public static int[] getPagesOnPlate() {
		return pagesOnPlate;
	}



	//set the page Dimensions.
	private static float[] setPageDimensions(String fileName){
		float[] pageDimensions = new float[2];

		PDDocument pdDoc = null;

		try {

			pdDoc = PDDocument.load(new File(fileName));

			PDPage pge = pdDoc.getDocumentCatalog().getPages().get(0);

			PDPage templatepage = null;

			if(pge != null){

				templatepage = pdDoc.getDocumentCatalog().getPages().get(0);

				PDRectangle originalCropBox = templatepage.getCropBox();
				float width = originalCropBox.getWidth();
				float height = originalCropBox.getHeight();

				pageDimensions[0] = width;
				pageDimensions[1] = height;
			}


		} catch (IOException e) {
			e.printStackTrace();
		}finally{

			if(pdDoc != null){
				try {
					pdDoc.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

		PyxisImposition.pageDimensions = pageDimensions;
		return pageDimensions;


	}

	public static float[] getPageDimensions(){
		return pageDimensions;
	}

	/**
	 * Returns the paper-weight spinner.
	 */
	public JSpinner getSpinner() {
		return paperGsmSpin;
	}
	/**
	 * Returns the gutter spinner.
	 */
	public JSpinner getSpinner_1() {
		return gutterSpin;
	}
	public JProgressBar getProgressBar() {
		return progressBar;
	}
	public JButton getBtnImpose() {
		return btnImpose;
	}

	/**
	 * @param increment the increment to set
	 */
	public static void setIncrement(double increment) {
		PyxisImposition.increment = increment;
	}

	/**
	 * @return the increment
	 */
	public static double getIncrement() {
		return increment;
	}
	public JScrollPane getImageScrollPane() {
		return imageScrollPane;
	}

	public JTextField getPageRangeFieldTxt() {
		return pageRangeFieldTxt;
	}
	/**
	 * Returns the Top (always-on-top) checkbox.
	 */
	public JCheckBox getChckbxNewCheckBox() {
		return chckbxTop;
	}
	public JComboBox<String> getNumUpCombo() {
		return numUpCombo;
	}
	public JLabel getLblGutterheadTo() {
		return lblGutterheadTo;
	}
	public JLabel getLblGutterInfo() {
		return lblGutterInfo;
	}

	/**
	 * Returns the trim-marks checkbox.
	 */
	public JCheckBox getChckbxPg() {
		return chckOuterMarks;
	}

	protected static String getOriginalPath() {
		return originalPath;
	}

	protected static void setOriginalPath(String originalPath) {
		PyxisImposition.originalPath = originalPath;
	}


	/**
	 * @param initialPathAndFileName the initialPathAndFileName to set
	 */
	public void setInitialPathAndFileName(String initialPathAndFileName) {
		this.initialPathAndFileName = initialPathAndFileName;
	}

	/**
	 * @return the initialPathAndFileName
	 */
	public String getInitialPathAndFileName() {
		return initialPathAndFileName;
	}
	public JRadioButton getRdbtnStandardVerticalSpine() {
		return rdbtnStandardVerticalSpine;
	}
	public JRadioButton getRdbtnHorizontalSpine() {
		return rdbtnHorizontalSpine;
	}
	public JSpinner getMarksOffsetSpin() {
		return marksOffsetSpin;
	}

}
