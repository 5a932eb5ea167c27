/*
 * Stand-in server for the platform's other services, on this machine:
 * the user center's token check (accounts from stubs/accounts.txt: token,name,accountNo),
 * the cloud operation-log service (prints each record) and the service behind the zuul route (echoes the request).
 * Run from the project root: java stubs/PlatformStub.java [port] [accounts file]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class PlatformStub {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8091;
        String accounts = args.length > 1 ? args[1] : "stubs/accounts.txt";
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/usercenter/account/validateAccessToken", exchange -> {
            String answer = "{\"success\":false,\"msg\":\"invalid accessToken\"}";
            String query = exchange.getRequestURI().getQuery();
            for (String line : Files.readAllLines(Paths.get(accounts))) {
                String[] account = line.split(",");
                if (query != null && account.length == 3 && query.equals("accessToken=" + account[0])) {
                    answer = "{\"success\":true,\"data\":{\"name\":\"" + account[1] + "\",\"accountNo\":\"" + account[2] + "\"}}";
                }
            }
            reply(exchange, answer);
        });
        server.createContext("/cloud/sysinfocloud/operationlog/insertOperationLog", exchange -> {
            System.out.println("operation log: " + body(exchange));
            reply(exchange, "{\"success\":true}");
        });
        server.createContext("/", exchange -> {
            String request = exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n" + body(exchange);
            System.out.println("downstream: " + request.replace("\n", " "));
            reply(exchange, request);
        });
        server.start();
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, String answer) throws IOException {
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
