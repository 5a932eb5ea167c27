/*
 * Starts the whole gateway on a random port and checks it end to end over HTTP. JUnit makes a new
 * instance per test method, so each test gets its own UUID and puts it in its paths, which lets
 * its log records and table rows be told apart from those of other tests and earlier runs.
 */
package com.tormeria.gateway;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.gateway.config.AuthorityConfig;
import com.tormeria.gateway.dao.IgnoreVo;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * @Description 网关的启动加载、过滤器、日志、管理接口和登录；需要services.sh启动的服务和替身
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ByhNodeGatewayApplicationTests {

    /**
     * The standard output of PlatformStub must be redirected here; records() and the refusal test
     * read it.
     */
    private static final Path STUB_LOG = Paths.get("/tmp/gateway-stub.log");

    private static final String FORM = "application/x-www-form-urlencoded";

    private final String id = UUID.randomUUID().toString();

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private AuthorityConfig authorityConfig;

    @Autowired
    private StringRedisTemplate redisTemplate;

    @Test
    void startupLoadsUrlsAndIpsOfOwnAppCode() {
        // Rows of another app code in the same table must stay out of the lists.
        assertThat(authorityConfig.getIgnoreUrlList()).contains("/api/test-open").doesNotContain("/api/test-other");
        assertThat(authorityConfig.getWhiteIpList()).contains("10.9.9.9");
    }

    @Test
    void knownTokenIsRoutedAndEachRequestLoggedOnce() throws Exception {
        for (int i = 0; i < 5; i++) {
            String path = "/get/" + id + "?i=" + i;
            // The echo begins with the method and the path minus /api, so the route strips that
            // prefix before forwarding.
            assertThat(send(HttpMethod.GET, "/api" + path + "&at=%40", null, "accessToken", "token-zhang", "appCode", "app1",
                    "cloudAuth", "auth1").getBody()).startsWith("GET " + path);
        }
        // reqUrl is logged without the query string, so all five calls land under one URL.
        List<JSONObject> records = records("/api/get/" + id, 5);
        // Logged parameters are decoded, %40 becoming @, and keep their order in the query.
        assertThat(records).extracting(r -> r.getString("reqParams"))
                .containsExactlyInAnyOrder("i=0&at=@", "i=1&at=@", "i=2&at=@", "i=3&at=@", "i=4&at=@");
        // Account fields come from the token check, appCode and channel from the request headers,
        // and the address from the local client.
        assertThat(records).allMatch(r -> "app1".equals(r.getString("appCode")) && "auth1".equals(r.getString("channelSource"))
                && "127.0.0.1".equals(r.getString("ip")) && "zhangsan".equals(r.getString("name"))
                && "13800000001".equals(r.getString("phone")));
    }

    @Test
    void bodiesAreForwardedAndLoggedByContentType() throws Exception {
        // The form body is forwarded still encoded, but logged as an ordered JSON object with
        // decoded values.
        assertThat(send(HttpMethod.POST, "/api/form/" + id, "a=1&b=%40", "accessToken", "token-li", "Content-Type", FORM,
                "channelSource", "web").getBody()).endsWith("a=1&b=%40");
        JSONObject form = records("/api/form/" + id, 1).get(0);
        assertThat(form.getString("reqParams")).isEqualTo("{\"a\":\"1\",\"b\":\"@\"}");
        assertThat(form.getString("channelSource")).isEqualTo("web");

        assertThat(send(HttpMethod.POST, "/api/json/" + id, "{\"k\":\"v\"}", "accessToken", "token-li",
                "Content-Type", "application/json").getBody()).endsWith("{\"k\":\"v\"}");
        assertThat(records("/api/json/" + id, 1).get(0).getString("reqParams")).isEqualTo("{\"k\":\"v\"}");

        LinkedMultiValueMap<String, Object> parts = new LinkedMultiValueMap<>();
        parts.add("file", "a=1");
        assertThat(send(HttpMethod.POST, "/api/upload/" + id, parts, "accessToken", "token-li",
                "Content-Type", "multipart/form-data").getBody()).contains("a=1");
        // A multipart upload is forwarded but logs no parameters.
        assertThat(records("/api/upload/" + id, 1).get(0).getString("reqParams")).isEmpty();
    }

    @Test
    void missingOrUnknownTokenIsRefusedBeforeRouting() throws Exception {
        for (String token : new String[]{null, "unknown"}) {
            // A null header value and a token unknown to PlatformStub must both be refused.
            ResponseEntity<String> response = send(HttpMethod.GET, "/api/refused/" + id, null, "accessToken", token);
            assertThat(response.getStatusCodeValue()).isEqualTo(401);
            assertThat(JSON.parseObject(response.getBody()).getBooleanValue("success")).isFalse();
        }
        // No downstream echo or log line may carry this test's id, so nothing was routed or
        // logged.
        assertThat(Files.readAllLines(STUB_LOG)).noneMatch(line -> line.contains(id));
    }

    @Test
    void ignoredUrlWhiteIpAndDisabledFilterPassWithoutToken() {
        assertThat(send(HttpMethod.GET, "/api/test-open", null).getStatusCodeValue()).isEqualTo(200);
        assertThat(send(HttpMethod.GET, "/api/test-other", null).getStatusCodeValue()).isEqualTo(401);
        // Only the first X-Forwarded-For entry decides: the white-listed address passes when first
        // and is refused when second.
        assertThat(send(HttpMethod.GET, "/api/ip", null, "X-Forwarded-For", "10.9.9.9, 10.0.0.1").getStatusCodeValue())
                .isEqualTo(200);
        assertThat(send(HttpMethod.GET, "/api/ip", null, "X-Forwarded-For", "10.0.0.1, 10.9.9.9").getStatusCodeValue())
                .isEqualTo(401);
        // The config bean is shared by all tests, so the switch is put back in finally.
        authorityConfig.setEnabled(false);
        try {
            assertThat(send(HttpMethod.GET, "/api/off", null).getStatusCodeValue()).isEqualTo(200);
        } finally {
            authorityConfig.setEnabled(true);
        }
    }

    @Test
    void administrationKeepsDatabaseAndFilterInStep() {
        String name = "/api/admin/" + id;
        assertThat(admin("add", "name=" + name + "&status=1").getBooleanValue("success")).isTrue();
        // An added URL is exempt at once, without restarting the gateway.
        assertThat(send(HttpMethod.GET, name, null).getStatusCodeValue()).isEqualTo(200);
        // The duplicate check is by name, so the same name is refused even as an IP row.
        assertThat(admin("add", "name=" + name + "&status=2").getString("msg")).isEqualTo("已有数据,请勿重复添加!");
        Long rowId = listed(name);
        assertThat(listed("/api/test-other")).isNull();

        admin("update", "id=" + rowId + "&name=" + name + "/new");
        assertThat(listed(name + "/new")).isEqualTo(rowId);
        // After renaming, the old path needs a token again.
        assertThat(send(HttpMethod.GET, name, null).getStatusCodeValue()).isEqualTo(401);
        assertThat(send(HttpMethod.GET, name + "/new", null).getStatusCodeValue()).isEqualTo(200);

        admin("delete", "id=" + rowId);
        assertThat(listed(name + "/new")).isNull();
        // Deleting the row ends the exemption.
        assertThat(send(HttpMethod.GET, name + "/new", null).getStatusCodeValue()).isEqualTo(401);
    }

    @Test
    void loginStoresTokenInRedisForFourHours() {
        JSONObject login = admin("login", "userName=gateway_admin&password=<PASSWORD>");
        // Login stores the issued token in Redis under a fixed key.
        assertThat(login.getJSONObject("data").getString("token")).isEqualTo(redisTemplate.opsForValue().get("byh"));
        // Four hours are 14400 seconds; ten seconds of slack cover the time between login and this
        // read.
        assertThat(redisTemplate.getExpire("byh")).isBetween(14390L, 14400L);
        assertThat(admin("login", "userName=gateway_admin&password=wrong").getString("msg")).isEqualTo("用户名或者密码错误");
    }

    private ResponseEntity<String> send(HttpMethod method, String url, Object body, String... headers) {
        HttpHeaders httpHeaders = new HttpHeaders();
        // headers holds name and value pairs, so its length must be even.
        for (int i = 0; i < headers.length; i += 2) {
            httpHeaders.add(headers[i], headers[i + 1]);
        }
        // A URI, not a string, so the query is sent as written and not encoded again;
        // TestRestTemplate resolves the relative path against the random port.
        return rest.exchange(URI.create(url), method, new HttpEntity<>(body, httpHeaders), String.class);
    }

    private JSONObject admin(String action, String form) {
        return JSON.parseObject(send(HttpMethod.POST, "/gateway/ignore/" + action, form, "Content-Type", FORM).getBody());
    }

    private Long listed(String name) {
        // Searches only status 1 (URL) rows and gives the id of the first row with that name, or
        // null.
        return JSON.parseObject(send(HttpMethod.GET, "/gateway/ignore/list?status=1", null).getBody())
                .getJSONArray("data").toJavaList(IgnoreVo.class).stream()
                .filter(row -> name.equals(row.getName())).map(IgnoreVo::getId).findFirst().orElse(null);
    }

    private List<JSONObject> records(String reqUrl, int count) throws Exception {
        List<JSONObject> records = new ArrayList<>();
        // Polls every 100 ms for about 10 seconds at most, stopping once count records exist; the
        // exact-size check then also fails on extra records.
        for (int wait = 0; wait < 100 && records.size() < count; wait++) {
            Thread.sleep(100);
            // Keeps log records only, stripping the 15-character "operation log: " prefix before
            // parsing the JSON.
            records = Files.readAllLines(STUB_LOG).stream().filter(line -> line.startsWith("operation log: "))
                    .map(line -> JSON.parseObject(line.substring(15)))
                    .filter(record -> reqUrl.equals(record.getString("reqUrl"))).collect(Collectors.toList());
        }
        assertThat(records).hasSize(count);
        return records;
    }
}
