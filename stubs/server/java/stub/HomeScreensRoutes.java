// Back-end stand-in: the PDF documents the app opens in its PDF screen (a member's own documents need the member's web session).
package stub;

import com.google.gson.JsonObject;

public class HomeScreensRoutes {
    public static void register() {
        StubServer.route("GET", MsgRoutes.HOST, "/.+\\.pdf", req -> {
            JsonObject docs = StubServer.data("home-docs").getAsJsonObject();
            if (!docs.has(req.path)) return StubServer.Reply.text(404, "no such document");
            JsonObject doc = docs.getAsJsonObject(req.path);
            String owner = MsgRoutes.str(doc, "member");
            if (!owner.isEmpty() && !owner.equals(MsgRoutes.member(req))) return StubServer.Reply.redirect("https://app.study-portal.example/wi/gy1/login");
            doc.addProperty("downloads", doc.get("downloads").getAsInt() + 1);
            StubServer.Reply r = StubServer.Reply.text(200, pdf(MsgRoutes.str(doc, "title")));
            r.type = "application/pdf";
            return r;
        });
    }

    /** A one-page PDF showing the text (ASCII). */
    static String pdf(String text) {
        String content = "BT /F1 18 Tf 72 760 Td (" + text + ") Tj ET";
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n"), xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", sb.length()));
            sb.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = sb.length();
        return sb.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n").toString();
    }
}
