// Stand-in for the asset web service and its Oracle database, on localhost:8088: answers get_sp from stubs/*.csv.
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.file.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;

public class WebService {
    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8088), 0);
        server.createContext("/", exchange -> {
            String err = "";
            String[] row = {};
            try {
                Document call = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(exchange.getRequestBody());
                String proc = call.getElementsByTagName("proc").item(0).getTextContent();
                if (proc.equals("xitfa_read_versi")) row = Files.readAllLines(Path.of("stubs/version.csv")).get(1).split(";");
                else if (proc.equals("xitfa_read_porcfa01")) {
                    String barcode = call.getElementsByTagName("item1").item(0).getTextContent();
                    row = new String[] {barcode, "\u00fa"};
                    for (String line : Files.readAllLines(Path.of("stubs/assets.csv")))
                        if (line.startsWith(barcode + ";")) row = line.split(";");
                } else err = "Procedure " + proc + " tidak ada";
            } catch (Exception e) {
                err = e.toString();
            }
            String answer = "<r><ErrMsg>" + err + "</ErrMsg>";
            for (int i = 0; i < row.length; i++) answer += "<at" + (i + 1) + ">" + row[i].replace("&", "&amp;").replace("<", "&lt;") + "</at" + (i + 1) + ">";
            byte[] body = (answer + "</r>").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }
}
