/*
 * Snapshots a servlet request when it is built: headers go into a case-insensitive map, and the
 * client address, URI, query string, content type and whole body are copied. Later reads are
 * answered from this snapshot, and each getInputStream call returns a new stream over the same
 * bytes, so the body can be read any number of times.
 */
package com.tormeria.gateway.config;

import com.netflix.zuul.http.ServletInputStreamWrapper;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import lombok.Getter;
import lombok.SneakyThrows;

import org.springframework.util.StreamUtils;

/**
 * @Description 缓存请求体和请求信息，请求结束后仍可读取
 */
public class RequestWrapper extends HttpServletRequestWrapper {

    /**
     * Case-insensitive, so getHeader("content-type") finds a header sent as Content-Type;
     * putIfAbsent keeps one value per name, the first one met.
     */
    private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    @Getter
    private final String remoteAddr;

    @Getter
    private final String requestURI;

    @Getter
    private final String queryString;

    @Getter
    private final String contentType;

    private final byte[] content;

    @SneakyThrows
    public RequestWrapper(HttpServletRequest request) {
        super(request);
        for (String name : Collections.list(request.getHeaderNames())) {
            headers.putIfAbsent(name, request.getHeader(name));
        }
        remoteAddr = request.getRemoteAddr();
        requestURI = request.getRequestURI();
        queryString = request.getQueryString();
        contentType = request.getContentType();
        // Reads the original stream to its end; @SneakyThrows lets an IOException escape
        // unchecked.
        content = StreamUtils.copyToByteArray(request.getInputStream());
    }

    public String getBody() {
        return new String(content, StandardCharsets.UTF_8);
    }

    @Override
    public String getHeader(String name) {
        return headers.get(name);
    }

    @Override
    public Enumeration<String> getHeaderNames() {
        return Collections.enumeration(headers.keySet());
    }

    @Override
    public ServletInputStream getInputStream() {
        return new ServletInputStreamWrapper(content);
    }
}
