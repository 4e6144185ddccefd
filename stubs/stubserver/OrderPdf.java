// Stand-in for the company's server (not the real one): builds the PDF of a stored document
// (GET V1/Local-Order-File/...) from its header and lines with PDFBox.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Locale;

import static stubserver.StandInServer.num;
import static stubserver.StandInServer.str;

class OrderPdf {
    private PDDocument doc;
    private PDPageContentStream cs;
    private float y;

    /** The PDF bytes, or null when the document is unknown. */
    static byte[] build(StandInServer srv, String company, String co, String br, String txtp, String docno) throws SQLException, IOException {
        JsonObject h = srv.one("SELECT * FROM DOCHDR WHERE CO = ? AND BRANCH = ? AND UPPER(TXTP) = UPPER(?) AND UPPER(DOCNO) = UPPER(?)",
                co, br, txtp, docno);
        if (h == null) return null;
        JsonArray lines = srv.rows("SELECT * FROM DOCDET WHERE CO = ? AND BRANCH = ? AND TXTP = ? AND DOCNO = ? ORDER BY LINENO",
                co, br, str(h, "TXTP"), str(h, "DOCNO"));
        return new OrderPdf().write(company, h, lines);
    }

    private byte[] write(String company, JsonObject h, JsonArray lines) throws IOException {
        try (PDDocument d = new PDDocument()) {
            doc = d;
            newPage();
            String title = str(h, "TXTP").equalsIgnoreCase("DEBQOT") ? "Quotation" : "Sales Order";
            text(PDType1Font.HELVETICA_BOLD, 16, 40, company + " - " + title);
            y -= 24;
            text(PDType1Font.HELVETICA, 10, 40, "Document: " + str(h, "TXTP") + " " + str(h, "DOCNO") + "    Date: " + str(h, "DOCDATE"));
            y -= 14;
            text(PDType1Font.HELVETICA, 10, 40, "Account: " + str(h, "ACCOUNT") + "  " + str(h, "NAME"));
            y -= 14;
            text(PDType1Font.HELVETICA, 10, 40, "Reference: " + str(h, "REFERENCE"));
            y -= 24;
            row(PDType1Font.HELVETICA_BOLD, "Code", "Description", "Qty", "Price", "Total");
            for (JsonElement e : lines) {
                JsonObject l = e.getAsJsonObject();
                if (y < 60) newPage();
                String code = str(l, "LINKCODE").isEmpty() ? str(l, "STOCKCODE") : str(l, "LINKCODE");
                String desc = str(l, "DESCRIPTION1") + (str(l, "SIZECODE").isEmpty() ? "" : " (" + str(l, "SIZECODE") + ")");
                row(PDType1Font.HELVETICA, code, desc.length() > 40 ? desc.substring(0, 40) : desc, money(num(l, "QUANTITY")),
                        money(num(l, "PRICE")), money(num(l, "LINETOTAL")));
            }
            y -= 10;
            if (y < 60) newPage();
            text(PDType1Font.HELVETICA_BOLD, 12, 380, "Total: " + money(num(h, "TOTALINCL")));
            cs.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            d.save(out);
            return out.toByteArray();
        }
    }

    private void newPage() throws IOException {
        if (cs != null) cs.close();
        PDPage page = new PDPage(PDRectangle.A4);
        doc.addPage(page);
        cs = new PDPageContentStream(doc, page);
        y = page.getMediaBox().getHeight() - 50;
    }

    private void row(PDFont font, String code, String desc, String qty, String price, String total) throws IOException {
        text(font, 9, 40, code);
        text(font, 9, 120, desc);
        text(font, 9, 360, qty);
        text(font, 9, 420, price);
        text(font, 9, 490, total);
        y -= 14;
    }

    private void text(PDFont font, float size, float x, String s) throws IOException {
        cs.beginText();
        cs.setFont(font, size);
        cs.newLineAtOffset(x, y);
        cs.showText(s.replaceAll("[^\\x20-\\x7E]", "?"));
        cs.endText();
    }

    private static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }
}
