/*
 * Writes a PDF file into a given folder and lays out pages of A4 portrait size. The constructor
 * opens the output file and adds the first page, and `close` ends the file and returns it.
 * `drawContent` and `drawImages` draw a two-column table of cells starting on the newest page,
 * adding pages while rows remain; `drawContent` also repeats a header and footer on each page.
 * `addColsToRow` and `createImage` build the cells and scaled images fed to those tables. Fonts
 * are created lazily from the shared `pdf`, so they need the constructor to have succeeded.
 */
package com.galdelin.polizei.bicyclePass.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import com.galdelin.polizei.bicyclePass.R;
import com.pdfjet.A4;
import com.pdfjet.Box;
import com.pdfjet.Cell;
import com.pdfjet.CoreFont;
import com.pdfjet.Font;
import com.pdfjet.Image;
import com.pdfjet.PDF;
import com.pdfjet.Page;
import com.pdfjet.Table;
import com.pdfjet.TextBox;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import util.graphics.BitmapUtil;

public class PdfDocument {

    private static final String LOG_TAG = PdfDocument.class.getName();

    private int headerHeight = 120;
    private int footerHeight = 80;

    private String headerContent;
    private String footerContent;

    private Context context = null;

    private FileOutputStream fos = null;
    private PDF pdf = null;
    private Font font = null;
    private Font fontBold = null;
    private Point margin = new Point();

    private final File pdfFile;
    private ArrayList<Page> pages =  new ArrayList<Page>();

    public PdfDocument(Context context, File dir, String title) {
        this.context = context;

        // The file name is the title plus ".pdf", so an existing file with that name in `dir` is
        // overwritten.
        pdfFile = new File(dir, title+".pdf");

        try {
            pdf = new PDF(new BufferedOutputStream(new FileOutputStream(pdfFile)));
            pdf.setTitle(title);

            // The first page is added here so `getCurrentPage` has a page before any drawing; if
            // opening the stream fails, `pdf` stays null and no page is added.
            newPage();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the file even if closing failed, so callers can't tell from the result whether the
     * PDF is complete.
     */
    public File close() {

        try {
            pdf.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pdfFile;
    }

    /**
     * The new page is appended to `pages`, which makes it the page `getCurrentPage` returns; it is
     * null if the page could not be created.
     */
    public Page newPage() {
        Page page = null;

        try {
            page = new Page(pdf, A4.PORTRAIT);
            pages.add(page);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return page;
    }

    public void drawHeader(Page page, String content) {
        int imgHeight = headerHeight;

        try {
            Box headerBox = new Box();
            headerBox.setLocation(getMargin().x, getMargin().y);
            // The box spans the page width less the left and right margins, and is `headerHeight`
            // tall.
            headerBox.setSize(page.getWidth() - getMargin().x * 2, imgHeight);
            headerBox.drawOn(page);

            InputStream headerStream = new BufferedInputStream(context.getResources()
                    .openRawResource(R.drawable.pdf_header));
            Image image = null;
            try {
                image = new Image(pdf, headerStream, 0);
            } finally {
                headerStream.close();
            }
            // Scales the header graphic so its height equals `headerHeight`, keeping its aspect
            // ratio; for example, a 240-point-tall image gets factor 0.5.
            image.scaleBy(imgHeight / image.getHeight());
            image.setPosition(getMargin().x, getMargin().y);
            image.drawOn(page);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            TextBox textBox = new TextBox(getFont());
            textBox.setMargin(20.0f);
            textBox.setWidth(200f);
            textBox.setHeight(imgHeight);
            textBox.setNoBorders();
            // The text sits in the right-hand 200 points of the page, measured from the page edge,
            // on top of the header band.
            textBox.setPosition(page.getWidth() - 200f, getMargin().y);
            textBox.setText(content);
            textBox.drawOn(page);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void drawFooter(Page page, String content) {

        try {
            // Uses the `font` field directly rather than `getFont()`; when called through
            // `drawContent`, `drawHeader` has already created it.
            TextBox textBox = new TextBox(font);
            textBox.setMargin(20.0f);
            textBox.setWidth(page.getWidth() - getMargin().x * 2);
            textBox.setHeight(footerHeight);
            textBox.setText(content);
            // Places the footer bottom one margin above the page bottom; with an 842-point A4
            // height and a y margin of 20, its top is at 842 - 80 - 20 = 742.
            textBox.setPosition(getMargin().x, (int)page.getHeight() - footerHeight - getMargin().y);
            textBox.drawOn(page);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void drawContent(List<List<Cell>> tableData) {
        try {
            Page page = getCurrentPage();

            drawHeader(page, getHeaderContent());
            drawFooter(page, getFooterContent());

            Table table = new Table();
            table.setData(tableData, Table.DATA_HAS_0_HEADER_ROWS);
            table.setNoCellBorders();
            // The table starts below the header with a gap of two y margins plus 15; with a y
            // margin of 20 that is 120 + 40 + 15 = 175.
            table.setPosition(
                    getMargin().x,
                    headerHeight + getMargin().y * 2 + 15);
            // Reserves the footer area the same way: 80 + 40 + 15 = 135 points from the bottom
            // when the y margin is 20.
            table.setBottomMargin(footerHeight + getMargin().y * 2 + 15);
            table.removeLineBetweenRows(0, 10);
            table.setColumnWidth(0, 200);
            // The second column takes the rest of the width; on a 595-point page with an x margin
            // of 20 it is 595 - 40 - 200 = 355.
            table.setColumnWidth(1, page.getWidth() - getMargin().x * 2 - 200);
            table.wrapAroundCellText();
            // Each `drawOn` fills the page down to the bottom margin; while rows remain, a fresh
            // page with header and footer is added and drawing continues there.
            for (; ; ) {
                table.drawOn(page);
                if (table.hasMoreData()) {
                    page = newPage();
                    drawHeader(page, getHeaderContent());
                    drawFooter(page, getFooterContent());
                } else {
                    break;
                }
            }

            table.resetRenderedPagesCount();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void drawImages(List<List<Cell>> tableData) {
        try {
            Page page = getCurrentPage();

            Table table = new Table();
            table.setData(tableData, Table.DATA_HAS_0_HEADER_ROWS);
            table.setNoCellBorders();
            table.setPosition(
                    getMargin().x,
                    getMargin().y);
            table.setBottomMargin(getMargin().y);
            // Each column is half the page less one x margin, so both together fill the width
            // between the margins (277.5 + 277.5 = 555 on a 595-point page with margin 20).
            table.setColumnWidth(0, page.getWidth() * 0.5f - getMargin().x);
            table.setColumnWidth(1, page.getWidth() * 0.5f - getMargin().x);
            for (; ; ) {
                table.drawOn(page);
                if (table.hasMoreData()) {
                    // Continuation pages for images get no header or footer, unlike `drawContent`.
                    page = newPage();
                } else {
                    break;
                }
            }

            table.resetRenderedPagesCount();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each entry of `cols` must be non-null because it is trimmed; only the first cell is bold,
     * and only when `bold` is true.
     */
    public List<Cell> addColsToRow(String[] cols, boolean bold) {

        List<Cell> row = new ArrayList<Cell>();

        for (int i = 0; i < cols.length; i++) {
            String text = cols[i].trim();

            Cell cell;

            if (i == 0 && bold) {
                cell = new Cell(getFontBold(), text);
            } else {
                cell = new Cell(getFont(), text);
            }

            cell.setTopPadding(5f);
            cell.setBottomPadding(5f);
            row.add(cell);
        }

        return row;
    }

    public Image createImage(File img) {
        Image image = null;

        try {
            Page page = getCurrentPage();

            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the image dimensions into `options`, so the sample size
            // can be chosen before any pixels are loaded.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(img.getAbsolutePath(), options);

            // The target box is half the page width and a third of its height, less two margins
            // each way; with margins of 20 on A4 this is 257 by 240 points.
            int reqWidth = (int)(page.getWidth() * 0.5f - getMargin().x * 2);
            int reqHeight = (int)(page.getHeight() * 0.333f - getMargin().y * 2);

            options.inSampleSize = BitmapUtil.calculateInSampleSize(options, reqWidth, reqHeight);

            options.inJustDecodeBounds = false;
            Bitmap imgScaled = BitmapFactory.decodeFile(img.getAbsolutePath(), options);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Re-encoding the downsampled bitmap as JPEG at quality 80 gives PDFjet a small
            // in-memory stream, so the full-size file is never embedded.
            imgScaled.compress(Bitmap.CompressFormat.JPEG, 80, bos);

            byte[] bitmapdata = bos.toByteArray();
            ByteArrayInputStream imageFileLow = new ByteArrayInputStream(bitmapdata);

            image = new Image(pdf, imageFileLow, 0);
            // The bitmap can be recycled here because the `Image` was built from the compressed
            // bytes.
            imgScaled.recycle();

            double widthFactor = reqWidth / image.getWidth();
            double heightFactor = reqHeight / image.getHeight();
            // Taking the smaller factor fits the image inside both bounds with its aspect ratio
            // kept; a 600 by 400 image gives min(257/600, 240/400) = 0.428, drawn as about 257 by
            // 171.
            image.scaleBy(Math.min(widthFactor, heightFactor));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return image;
    }

    public Font getFont() {
        if (font == null) {
            try {
                font = new Font(pdf, CoreFont.HELVETICA);
                font.setSize(12f);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return font;
    }

    public Font getFontBold() {
        if (fontBold == null) {
            try {
                fontBold = new Font(pdf, CoreFont.HELVETICA_BOLD);
                fontBold.setSize(12f);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return fontBold;
    }

    public Page getCurrentPage() {
        // Returns the page added last; throws if no page was ever added.
        return pages.get(pages.size()-1);
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public void setMargin(int x, int y) {
        // Margins default to (0, 0) until this is called, and they affect every layout computed
        // afterwards.
        margin = new Point(x, y);
    }

    public Point getMargin() {
        return margin;
    }

    public void setHeaderContent(String headerContent) {
        this.headerContent = headerContent;
    }

    public String getHeaderContent() {
        return headerContent;
    }

    public void setFooterContent(String footerContent) {
        this.footerContent = footerContent;
    }

    public String getFooterContent() {
        return footerContent;
    }
}
