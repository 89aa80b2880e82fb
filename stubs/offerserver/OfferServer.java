// Plain stand-in for the offer server, on this machine at GlobalUtil's address: a POST to OFFER_URL
// answers the offers in offers.json, a POST to REG_URL is kept and printed, and /offer.png is served.
package offerserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import valdaza.efountain.util.GlobalUtil;

public class OfferServer {
    private static final Path DIR = Path.of("stubs", "offerserver");
    public static final List<String> registrations = new CopyOnWriteArrayList<>();

    public static HttpServer start() throws IOException {
        URI offers = URI.create(GlobalUtil.OFFER_URL);
        HttpServer server = HttpServer.create(new InetSocketAddress(offers.getHost(), offers.getPort()), 0);
        server.createContext(offers.getPath(), exchange -> answer(exchange,
                Files.readString(DIR.resolve("offers.json")).replace("%SERVER%", GlobalUtil.SERVER).getBytes(StandardCharsets.UTF_8)));
        server.createContext(URI.create(GlobalUtil.REG_URL).getPath(), exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            registrations.add(body);
            System.out.println("Registration: " + body);
            answer(exchange, "{}".getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/offer.png", exchange -> answer(exchange, Files.readAllBytes(DIR.resolve("offer.png"))));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
