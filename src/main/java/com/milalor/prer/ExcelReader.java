/*
 * Imports a queue of password-protected spreadsheet files into the local database on a worker
 * thread. The caller calls setCountZero, queues paths with readXLS, then starts the thread. run
 * empties the stored tables and passes each path in order to ReadXLSXtoSQlite, reporting progress
 * and the outcome through the XlsListener. Each workbook must have exactly four sheets, which are
 * read as four record kinds. Numeric IDs are shifted by the rows already imported from earlier
 * files, and count carries those totals from one file to the next.
 */
package com.milalor.prer;

import android.content.Context;
import android.util.Log;

import com.milalor.prer.data.NoData;
import com.milalor.prer.data.SSData;
import com.milalor.prer.data.TLData;
import com.milalor.prer.data.TypeData;
import com.milalor.prer.db.DatabaseWorker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.poi.EncryptedDocumentException;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class ExcelReader extends Thread {
	private Context context;
	/**
	 * Per-sheet totals (index 0 to 3, in sheet order) of rows imported from finished files; these
	 * are the ID offsets for the next file.
	 */
	private int[] count;
	/**
	 * Rows inserted from the file being read, per sheet; they are folded into count only after all
	 * four sheets succeed.
	 */
	private int[] currentCount;
	private XlsListener xlsListener;
	private ArrayList<String> filePathList;
	/**
	 * Position in filePathList of the file being read, passed with each progress value so the
	 * listener knows which file it belongs to.
	 */
	int index = 0;

	public ExcelReader(Context context, XlsListener listener) {
		this.context = context;
		xlsListener = listener;
		this.count = new int[4];
		this.currentCount = new int[4];
	}

	/**
	 * readXLS appends to the list created here, so this must be called before it; it also resets
	 * the ID offsets to zero.
	 */
	public void setCountZero() {
		this.count[0] = 0;
		this.count[1] = 0;
		this.count[2] = 0;
		this.count[3] = 0;
		this.filePathList = new ArrayList<>();
	}

	/**
	 * Repeated calls append; a duplicate path is imported twice, and the second copy gets IDs
	 * shifted past the first.
	 */
	public void readXLS(ArrayList<String> filePath) {
		this.filePathList.addAll(filePath);
	}

	@Override
	public void run() {
		// Stops at the first file that fails; setUpdateFinished is reported only when every file
		// succeeded. The lookup tables are emptied once, before the first file.
		DatabaseWorker.getInstance(context).removeAllXLSData();
		for (int i = 0; i < this.filePathList.size(); i++) {
			String filePath = this.filePathList.get(i);
			// Set before reading so every setCurrentStatus call for this file carries its
			// position.
			this.index = i;
			boolean ret = ReadXLSXtoSQlite(filePath);
			if (!ret) {
				xlsListener.setError();
				return;
			}
		}
		xlsListener.setUpdateFinished();
	}

	/*
	 * XLS 파일을 sqlite DB로 변환하는 부분
	 *
	 * 엑셀은 sheet 단위로 구분되어 있으며, sheet 별로 행을 읽어 DB에 저장한다.
	 */

	private boolean ReadXLSXtoSQlite(String filePath) {
		// Returns true only when all four sheets are stored; failing to open, failing to decrypt,
		// a wrong sheet count or any exception while reading a sheet gives false.
		Workbook workbook = null;
		int totalDataCount = 0;
		int currentDataCount = 0;
		boolean isEncrypted = false;

		// Cleared so they count only this file's rows.
		currentCount[0] = 0;
		currentCount[1] = 0;
		currentCount[2] = 0;
		currentCount[3] = 0;
		File file = new File(filePath);

		// 해당 파일이 암호화 되어있는지 확인하는 부분
		try {
			// Opening without a password throws EncryptedDocumentException for a protected file,
			// and only that path goes on to the decrypting attempt.
			workbook = WorkbookFactory.create(file);
		} catch (EncryptedDocumentException e) {
			isEncrypted = true;
		} catch (InvalidFormatException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		// 파일이 암호화 되어있을 때, 1234를 적용해서 DB에 INSERT
		if (isEncrypted == true) {
			try {
				// Retried with the fixed password literal; any failure here, including a wrong
				// password, ends the file with false.
				workbook = WorkbookFactory.create(file, "1234");
			} catch (Exception e) {
				return false;
			}
		} else {
			System.out.println("암호화되지 않은 데이터");
			return false;
		}

		// 위에서 workbook을 decrypt 한 후, 한 workbook의 모든 sheet 데이터의 행 갯수를 더해주는 부분
		int sheetNum = workbook.getNumberOfSheets();
		// Exactly four sheets are required because indexes 0 to 3 are each read below.
		if (sheetNum != 4) {
			return false;
		}
		for (int i = 0; i < sheetNum; i++) {
			Sheet checkRow = workbook.getSheetAt(i);
			// The loops below skip null rows, so they insert exactly these physical rows and
			// progress reaches 100; e.g. sheets of 10, 20, 5 and 5 rows give 40, and after 10
			// inserts progress is 10*100/40 = 25.
			totalDataCount += checkRow.getPhysicalNumberOfRows();
		}
		/// 아래는 설비 입력하는 부분
		Sheet sheetPlaceRow = workbook.getSheetAt(0);
		try {
			Row row;
			Cell cell;
			String formula;
			Log.e("sheet", "place rows : " + sheetPlaceRow.getPhysicalNumberOfRows());
			for (int k = 0; k <= sheetPlaceRow.getLastRowNum(); k++) {
				row = sheetPlaceRow.getRow(k);
				// 빈 행은 건너뜀
				if (row == null)
					continue;
				SSData tmpData = new SSData();
				// The bound is the physical cell count, so a row with cells only in columns 0 and
				// 2 has 2 cells, and column 2 is never read.
				for (int j = 0; j < row.getPhysicalNumberOfCells(); j++) {
					String currentValue = "";

					cell = row.getCell(j);
					// 값이 없는 셀은 건너뜀
					if (cell == null)
						continue;
					switch (cell.getCellType()) {
						case Cell.CELL_TYPE_NUMERIC:
							// Numeric values are truncated, e.g. 3.9 becomes "3".
							currentValue = (int) cell.getNumericCellValue() + "";
							break;
						case Cell.CELL_TYPE_STRING:
							currentValue = cell.getStringCellValue() + "";
							break;
						case Cell.CELL_TYPE_FORMULA:
							// Formula cells yield the formula text, not its result, so a formula
							// in an ID column fails parseInt and aborts the file.
							formula = cell.getCellFormula();
							currentValue = formula + "";
							break;
						case Cell.CELL_TYPE_BLANK:
							currentValue = cell.getBooleanCellValue() + "";
							break;
						case Cell.CELL_TYPE_ERROR:
							currentValue = cell.getErrorCellValue() + "";
							break;
						default:
							currentValue = new String();
							break;
					}
					// 0열: ID, 1열: 이름
					switch (j) {
						case 0:
							// Offset by the place rows of earlier files; if 5 were imported
							// before, ID 1 is stored as 6. Non-numeric text such as a header
							// throws NumberFormatException, caught below.
							tmpData.setSs_id((Integer.parseInt(currentValue)) + count[0]);
							break;
						case 1:
							tmpData.setSs_name(currentValue);
							break;
						default:
							break;
					}
				}
				// The row is inserted even when its ID or name cells were null and skipped.
				DatabaseWorker.getInstance(context).InsertPlaceData(tmpData);
				currentCount[0]++;
				currentDataCount++;
				xlsListener.setCurrentStatus(index, currentDataCount * 100 / totalDataCount);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		/// 아래는 장소명 입력하는 부분
		Sheet sheetDevNameRow = workbook.getSheetAt(1);
		try {
			Row row;
			Cell cell;
			String formula;
			Log.e("sheet", "devicename rows : " + sheetDevNameRow.getPhysicalNumberOfRows());
			for (int k = 0; k <= sheetDevNameRow.getLastRowNum(); k++) {
				row = sheetDevNameRow.getRow(k);
				if (row == null)
					continue;
				TLData tmpDevData = new TLData();
				// Unlike sheets 0 and 3, exactly the first three columns are read, whatever the
				// physical cell count.
				for (int j = 0; j < 3; j++) {
					String currentValue;

					cell = row.getCell(j);
					if (cell == null)
						continue;
					switch (cell.getCellType()) {
						case Cell.CELL_TYPE_NUMERIC:
							currentValue = ((int) cell.getNumericCellValue()) + "";
							break;
						case Cell.CELL_TYPE_STRING:
							currentValue = cell.getStringCellValue() + "";
							break;
						case Cell.CELL_TYPE_FORMULA:
							formula = cell.getCellFormula();
							currentValue = formula + "";
							break;
						case Cell.CELL_TYPE_BLANK:
							currentValue = cell.getBooleanCellValue() + "";
							break;
						case Cell.CELL_TYPE_ERROR:
							currentValue = cell.getErrorCellValue() + "";
							break;
						default:
							currentValue = new String();
							break;
					}
					switch (j) {
						case 0:
							tmpDevData.setTl_id((Integer.parseInt(currentValue)) + count[1]);
							break;
						case 1:
							tmpDevData.setTl_name(currentValue);
							break;
						case 2:
							// Reference to a sheet-0 ID, shifted by the same count[0] so it
							// matches the stored place ID.
							tmpDevData.setSs_id((Integer.parseInt(currentValue)) + count[0]);
							break;
						default:
							break;
					}
				}
				DatabaseWorker.getInstance(context).InsertDevNameData(tmpDevData);
				currentCount[1]++;
				currentDataCount++;
				xlsListener.setCurrentStatus(index, currentDataCount * 100 / totalDataCount);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		/// 아래는 장소넘버 입력하는 부분
		Sheet sheetDevNoRow = workbook.getSheetAt(2);
		try {
			Row row;
			Cell cell;
			String formula;
			Log.e("sheet", "deviceno rows : " + sheetDevNoRow.getPhysicalNumberOfRows());
			for (int k = 0; k <= sheetDevNoRow.getLastRowNum(); k++) {
				row = sheetDevNoRow.getRow(k);
				if (row == null)
					continue;
				NoData tmpNoData = new NoData();
				for (int j = 0; j < 3; j++) {
					String currentValue = "";

					cell = row.getCell(j);
					if (cell == null)
						continue;
					switch (cell.getCellType()) {
						case Cell.CELL_TYPE_NUMERIC:
							currentValue = ((int) cell.getNumericCellValue()) + "";
							break;
						case Cell.CELL_TYPE_STRING:
							currentValue = cell.getStringCellValue() + "";
							break;
						case Cell.CELL_TYPE_FORMULA:
							formula = cell.getCellFormula();
							currentValue = formula + "";
							break;
						case Cell.CELL_TYPE_BLANK:
							currentValue = cell.getBooleanCellValue() + "";
							break;
						case Cell.CELL_TYPE_ERROR:
							currentValue = cell.getErrorCellValue() + "";
							break;
						default:
							currentValue = new String();
							break;
					}
					switch (j) {
						case 0:
							tmpNoData.setNo_id((Integer.parseInt(currentValue)) + count[2]);
							break;
						case 1:
							tmpNoData.setNo_name(currentValue);
							break;
						case 2:
							// Reference to a sheet-1 ID, shifted by count[1] like the IDs stored
							// from that sheet.
							tmpNoData.setTl_id((Integer.parseInt(currentValue)) + count[1]);
							break;
						default:
							break;
					}
				}
				DatabaseWorker.getInstance(context).InsertDevNoData(tmpNoData);
				currentCount[2]++;
				currentDataCount++;
				xlsListener.setCurrentStatus(index, currentDataCount * 100 / totalDataCount);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		/// 아래는 작업구분 입력하는 부분
		Sheet sheetWorkTypeRow = workbook.getSheetAt(3);
		try {
			Row row;
			Cell cell;
			String formula;
			Log.e("sheet", "worktype rows : " + sheetWorkTypeRow.getPhysicalNumberOfRows());
			for (int k = 0; k <= sheetWorkTypeRow.getLastRowNum(); k++) {
				row = sheetWorkTypeRow.getRow(k);
				if (row == null)
					continue;
				TypeData tmptypeData = new TypeData();
				for (int j = 0; j < row.getPhysicalNumberOfCells(); j++) {
					String currentValue = "";

					cell = row.getCell(j);
					if (cell == null)
						continue;
					switch (cell.getCellType()) {
						case Cell.CELL_TYPE_NUMERIC:
							currentValue = ((int) cell.getNumericCellValue()) + "";
							break;
						case Cell.CELL_TYPE_STRING:
							currentValue = cell.getStringCellValue() + "";
							break;
						case Cell.CELL_TYPE_FORMULA:
							formula = cell.getCellFormula();
							currentValue = formula + "";
							break;
						case Cell.CELL_TYPE_BLANK:
							currentValue = cell.getBooleanCellValue() + "";
							break;
						case Cell.CELL_TYPE_ERROR:
							currentValue = cell.getErrorCellValue() + "";
							break;
						default:
							currentValue = new String();
							break;
					}
					switch (j) {
						case 0:
							tmptypeData.setType_id((Integer.parseInt(currentValue)) + count[3]);
							break;
						case 1:
							tmptypeData.setType_name(currentValue);
							break;
						default:
							break;
					}
				}
				DatabaseWorker.getInstance(context).InsertWorkTypeData(tmptypeData);
				currentCount[3]++;
				currentDataCount++;
				xlsListener.setCurrentStatus(index, currentDataCount * 100 / totalDataCount);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// Offsets advance only after a fully successful file, so the next file's IDs start past
		// this one's rows.
		for (int i = 0; i < 4; i++) {
			this.count[i] += this.currentCount[i];
		}
		return true;
	}

}
