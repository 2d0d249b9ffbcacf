/*
 * Static helpers for a delivery-proof flow. createProofPdf writes a PDF under external storage: a
 * signature table page, a labelled first-photo page, then one scaled page per further photo. It
 * uses createTextCell and createImageCell for the table cells. Other helpers strip digits from an
 * EditText, cache an image width, check mobile and Wi-Fi connectivity, save and read raw bytes,
 * and trim a fixed prefix and suffix from an id. Results are shared through static AppState
 * fields.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.Editable;
import android.widget.EditText;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.vallelia.epod.beans.ImageFileDetails;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ProofPdfHelper {
	/**
	 * The width is cached after the first positive result. For Coordinates.longitude = 780, it
	 * gives (780 - 60) / 3 = 240. A zero or negative result is not cached, so it is recomputed on
	 * each call.
	 */
	public static int getImageWidth(Activity context) {
		if (imageWidth > 0)
			return imageWidth;
		imageWidth = (int) (((double) (Coordinates.longitude - 60)) / 3);
		return imageWidth;
	}

	private static int imageWidth;

	/**
	 * Removes every digit from the field's text. Each branch removes one digit from the text left
	 * by the earlier branches, so "a1b2" ends as "ab". Each setText also moves the cursor to the
	 * end.
	 */
	public static void stripDigits(EditText editText, Editable s) {
		String string = s.toString();
		if (string.toString().contains("1")) {
			editText.setText(string = string.replace("1", ""));
			editText.setSelection(editText.getText().length());
		}
		if (string.toString().contains("2")) {
			editText.setText(string = string.replace("2", ""));
			editText.setSelection(editText.getText().length());
		}
		if (string.toString().contains("3")) {
			editText.setText(string = string.replace("3", ""));
			editText.setSelection(editText.getText().length());
		}
		if (string.toString().contains("4")) {
			editText.setText(string = string.replace("4", ""));
			editText.setSelection(editText.getText().length());
		}
		if (string.toString().contains("5")) {
			editText.setText(string = string.replace("5", ""));
			editText.setSelection(editText.getText().length());
		}
		if (string.toString().contains("6")) {
			editText.setText(string = string.replace("6", ""));
			editText.setSelection(editText.getText().length());
		}
		if (string.toString().contains("7")) {
			editText.setText(string = string.replace("7", ""));
			editText.setSelection(editText.getText().length());
		}
		if (string.toString().contains("8")) {
			editText.setText(string = string.replace("8", ""));
			editText.setSelection(editText.getText().length());
		}
		if (string.toString().contains("9")) {
			editText.setText(string = string.replace("9", ""));
			editText.setSelection(editText.getText().length());
		}
		if (string.toString().contains("0")) {
			editText.setText(string = string.replace("0", ""));
			editText.setSelection(editText.getText().length());
		}

	}

	/**
	 * Writes a signature page, one page for the first image, and one page for each further image,
	 * then returns the PDF path. When any step fails, null is returned instead, and the file on
	 * disk may be partial or missing. An empty list fails at get(0)
	 * after the first page is written.
	 */
	public static String createProofPdf(String signImage,
	                                    ArrayList<ImageFileDetails> imageFileList) {
		String locationPdfPath = null;
		try {
			Document document = new Document();
			// The file name comes from AppState.documentType, so a later PDF of the same type
			// overwrites the earlier one.
			String locationPath = getStorageDirectory() + AppState.documentType
					+ ".pdf";
			locationPdfPath = locationPath;
			// The directory must exist before the FileOutputStream opens, or the constructor
			// throws FileNotFoundException.
			new File(getStorageDirectory()).mkdirs();
			PdfWriter.getInstance(document,
					new FileOutputStream(locationPdfPath));
			// The document has to be opened after the writer is attached and before any element is
			// added.
			document.open();

			/************* 1st Page *********************************/
			PdfPTable table1 = new PdfPTable(2);
			table1.setWidthPercentage(100);
			table1.addCell(createTextCell("Recipient's Signature"));
			table1.addCell(createImageCell(signImage));
			document.add(table1);
			document.newPage();

			/************* 2nd Page *********************************/
			PdfPTable table2 = new PdfPTable(2);
			table2.setWidthPercentage(100);
			// A 2:9 column split gives the label about 18% of the table width and the photo the
			// rest.
			table2.setWidths(new int[]{2, 9});
			table2.addCell(createTextCell("Deilvery Proof"));
			table2.addCell(createImageCell(imageFileList.get(0).getImagePath()));
			document.add(table2);
			document.newPage();

			for (int i = 1; i < imageFileList.size(); i++) {
				ImageFileDetails imageFileDetails = imageFileList.get(i);
				Image image = Image.getInstance(imageFileDetails.getImagePath());
				// Each photo is scaled to fit the page area inside the margins, keeping its aspect
				// ratio.
				image.scaleToFit(document.getPageSize().getWidth()
								- document.leftMargin() - document.rightMargin(),
						document.getPageSize().getHeight()
								- document.topMargin() - document.bottomMargin());
				document.add(image);
				document.newPage();
			}

			// Closing flushes the PDF to disk. When an exception is thrown earlier, close is
			// skipped.
			document.close();
		} catch (Exception e) {
			e.printStackTrace();
			locationPdfPath = null;
		}
		return locationPdfPath;
	}

	/**
	 * The result ends with a separator, so callers can append a file name directly.
	 */
	private static String getStorageDirectory() {
		return Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/E pod/";
	}

	/**
	 * The true flag makes the cell fit the image to the cell width.
	 */
	public static PdfPCell createImageCell(String signImage) throws BadElementException, IOException {
		Image img = Image.getInstance(signImage);
		PdfPCell cell = new PdfPCell(img, true);
		return cell;
	}

	/**
	 * Bold Courier 12pt text with leading 20, top-aligned, in a borderless cell.
	 */
	public static PdfPCell createTextCell(String text) {
		PdfPCell cell = new PdfPCell();
		Paragraph p = new Paragraph(new Phrase(20, text,
                FontFactory.getFont(FontFactory.COURIER_BOLD, 12)));
		p.setAlignment(Paragraph.ALIGN_LEFT);
		cell.addElement(p);
		cell.setVerticalAlignment(Element.ALIGN_TOP);
		cell.setBorder(Rectangle.NO_BORDER);
		return cell;
	}

	public static boolean isNetworkAvailable(Activity context) {
		try {
			// AppState.isSaved doubles as the result. It is reset here, so any exception below
			// leaves it false.
			AppState.isSaved = false;
			ConnectivityManager connectivityManager = 
	                (ConnectivityManager) context.getSystemService(
					Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobile = null;
			NetworkInfo wifi = null;
			// Mobile data is checked first; Wi-Fi is queried only when mobile is not connected.
			mobile = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (null != mobile
					&& mobile.getState() == NetworkInfo.State.CONNECTED) {
				AppState.isSaved = true;
			} else {
				wifi = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (null != wifi
						&& wifi.getState() == NetworkInfo.State.CONNECTED) {
					AppState.isSaved = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return AppState.isSaved;
	}

	/************************************* Bitmap Binary *****************************************/
	public static void saveBytes(byte[] buffer, String filename) {
		try {
			// The directory string is joined to filename with no separator, so it must end with
			// one.
			String path = StoragePaths.imageDirectory;
			File file = new File(path);
			if (!file.exists())
				file.mkdirs();
			FileOutputStream f = new FileOutputStream(new File(path + filename));
			// The target path is recorded in AppState.remarks before the write, so it is set even
			// when the write fails.
			AppState.remarks  = path + filename;
			f.write(buffer);
			f.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns whatever was read before any error, and an empty array when the file cannot be
	 * opened.
	 */
	public static byte[] readFileBytes(String pathName) {
		InputStream is = null;
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			is = new FileInputStream(pathName);

			byte[] buffer = new byte[1024];
			os = new ByteArrayOutputStream();
			int bytesRead;
			while ((bytesRead = is.read(buffer)) != -1) {
				os.write(buffer, 0, bytesRead);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return os.toByteArray();
	}
	/**
	 * Trims the input, then drops 6 characters from the front and 2 from the end. Inputs
	 * shorter than 8 characters throw.
	 */
	public static String extractValue(String id) {
		String idNew = id.trim();
		// Example: "  ABCDEF123XY " trims to an 11-character string, and substring(6, 9) returns
		// "123".
		idNew = idNew.substring(6, idNew.length() - 2);
		return idNew;
	}
}
