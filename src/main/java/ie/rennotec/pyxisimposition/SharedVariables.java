/*
 * Holds application-wide constants: file and folder names, full paths built under the user's home
 * directory, a unit conversion, line separators and version strings. Implementing classes can use
 * the names unqualified. The fields are implicitly public, static and final and are initialised in
 * declaration order when the interface is first initialised, so each composed path only uses names
 * declared above it. APP_NAME, DB_NAME and FILE_CREATOR take PyxisImposition.callinAppName as it
 * stands at that moment.
 */
package ie.rennotec.pyxisimposition;

public interface SharedVariables {
	static final String APP_NAME = PyxisImposition.callinAppName;
	static final String APP_SUPPLIER = "Pyxis";
	/**
	 * The %n format yields the platform line separator, such as \r\n on Windows and \n elsewhere;
	 * NEW_LINE below holds the same value.
	 */
	static final String NEWLINE = String.format("%n");
	static final double UNITS_MULTIPLIER = 72;
	static final String UNITS = "MM";
	static final String NEW_LINE = String.format("%n");
	/**
	 * Equals 72 divided by 25.4, the number of points in one millimetre, so 10 mm converts to
	 * about 28.35 points.
	 */
	static final double MM_TO_POINTS = 2.8346456692913384;
	static final String HOME_PATH = System.getProperty("user.home");
	static final String TEMP_FOLDER = "ImpositionTempFiles";
	static final String PYXIS_IMPOSITION_WORKING_DIRECTORY = "Pyxis_Imposition_Working_Directory";
	static final String PYXIS_IMPOSITION_SPLIT_DIRECTORY = "Pyxis_Imposition_Page_Directory";
	static final String MULTI_PAGE_FOLDER = "Multi_Page_Directory";
	static final String IMPOSED_FOLDER = "IMPOSED_PLATES";
	static final String SINGLE_TEMPLATE = "Single_Page_Template.pdf";
	static final String BASE_PAGE = "base.pdf";
	static final String BIG_BASE_PAGE = "bigbase.pdf";
	static final String FILE_SEPARATOR = System.getProperty("file.separator");
	static final String DB_NAME = APP_NAME;
	static final String APP_DATABASE_FOLDER = "ApplicationDatabases";
	/**
	 * With a home of /home/u and / as separator this gives /home/u/Pyxis/ApplicationDatabases,
	 * then a separator and APP_NAME.
	 */
	static final String FULL_PATH_AND_DATABASE_FOLDER = HOME_PATH + FILE_SEPARATOR + APP_SUPPLIER + FILE_SEPARATOR + 
			APP_DATABASE_FOLDER + FILE_SEPARATOR + DB_NAME;
	static final String DOCUMENTS = "Documents";
	static final String DATA_FOLDER = "PyxisImposition_Data";
	static final String AUTO_DATA_FILE = "ImpositionAutoData.prop";
	static final String DATA_FILE = "PyxisPagesData.prop";
	static final String CRASH_PLATE_DATA_FILE = "PyxisImpositionCrashData.prop";
	static final String LINK_CLASS_DATA_FILE = "PyxisImpositionLinkClassData.prop";
	static final String MARGINS_FILE = "MarginsData.prop";
	static final String HOT_PLATE_DATA = "HotPlates.prop";
	static final String FINISHED_PLATES = "FinishedPlates.prop";
	static final String FILE_SIZES = "FileSizes.prop";
	static final String WORKING_FILE = "WorkingFile.pdf";
	/**
	 * The base and template documents sit in TEMP_FOLDER directly under home, not under
	 * DATA_FOLDER.
	 */
	static final String FULL_PATH_TO_BASE_DOC = HOME_PATH+FILE_SEPARATOR+TEMP_FOLDER+FILE_SEPARATOR+BASE_PAGE;
	static final String FULL_PATH_TO_BIG_BASE_DOC = HOME_PATH+FILE_SEPARATOR+TEMP_FOLDER+FILE_SEPARATOR+BIG_BASE_PAGE;
	static final String FULL_PATH_TO_PAGE_TEMPLATE = HOME_PATH+FILE_SEPARATOR+TEMP_FOLDER+FILE_SEPARATOR+SINGLE_TEMPLATE;
	static final String PATH_TO_IMPOSED_FOLDER = HOME_PATH+FILE_SEPARATOR+DOCUMENTS+FILE_SEPARATOR+IMPOSED_FOLDER;
	static final String FULL_PATH_TO_AUTO_DATA = HOME_PATH+FILE_SEPARATOR+DATA_FOLDER+FILE_SEPARATOR+AUTO_DATA_FILE;
	static final String FULL_PATH_TO_DATA = HOME_PATH+FILE_SEPARATOR+DATA_FOLDER+FILE_SEPARATOR+DATA_FILE;
	static final String FULL_PATH_TO_LINK_DATA = HOME_PATH+FILE_SEPARATOR+DATA_FOLDER+FILE_SEPARATOR+LINK_CLASS_DATA_FILE;
	/**
	 * The three directory paths end with a separator so that file names can be appended directly,
	 * as TEMP_FILE and WORKING_PDF do.
	 */
	static final String FULL_PATH_TO_SPLIT_DIRECTORY = HOME_PATH+FILE_SEPARATOR+DATA_FOLDER+FILE_SEPARATOR+
			PYXIS_IMPOSITION_SPLIT_DIRECTORY+FILE_SEPARATOR;
	static final String FULL_PATH_TO_WORKING_DIRECTORY = HOME_PATH+FILE_SEPARATOR+DATA_FOLDER+FILE_SEPARATOR+
			PYXIS_IMPOSITION_WORKING_DIRECTORY+FILE_SEPARATOR;
	static final String FULL_PATH_TO_MULTIPAGE_DIRECTORY = HOME_PATH+FILE_SEPARATOR+DATA_FOLDER+FILE_SEPARATOR+
			MULTI_PAGE_FOLDER+FILE_SEPARATOR; 
	static final String FULL_PATH_TO_HOT_PLATE_DATA = HOME_PATH+FILE_SEPARATOR+DATA_FOLDER+FILE_SEPARATOR+HOT_PLATE_DATA;
	static final String FULL_PATH_TO_PLATES_FINISHED_DATA = HOME_PATH+FILE_SEPARATOR+DATA_FOLDER+FILE_SEPARATOR+FINISHED_PLATES;
	static final String TEMP_FILE = FULL_PATH_TO_WORKING_DIRECTORY+"temp_pyxis.pdf";
	static final String WORKING_PDF = FULL_PATH_TO_WORKING_DIRECTORY+WORKING_FILE;
	static final String ZERO = "0";
	static final String version = "2.1.0.4";
	static final int versionInt = 2104;
	static final String FILE_CREATOR = PyxisImposition.callinAppName+" "+version;
	static final int D_N = 32;

}
