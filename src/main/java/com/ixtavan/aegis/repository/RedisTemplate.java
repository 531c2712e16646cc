package com.ixtavan.aegis.repository;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.annotation.PostConstruct;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

@Component("aegisRedisTemplate")
public class RedisTemplate {

    private static final Logger log = LoggerFactory.getLogger(RedisTemplate.class);

    @Value("${redis.host}")
    private String host;
    @Value("${redis.port:6379}")
    private int port;
    @Value("${redis.password:#{null}}")
    private String password;
    @Value("${redis.timeout:3000}")
    private int timeout;
    @Value("${redis.maxIdle:30000}")
    private int maxIdle;
    @Value("${redis.default.db:0}")
    private int db;
    @Value("${redis.max_retry:5}")
    private int maxRetry;

    /**
     * Static so the static execute can reach it; before init runs, the call on it fails inside
     * execute's try and yields null.
     */
    private static JedisPool jedisPool;

    @PostConstruct
    public void init() throws URISyntaxException {
        log.info("Try to init redis");
        GenericObjectPoolConfig poolConfig = new GenericObjectPoolConfig();
        poolConfig.setMaxIdle(maxIdle);
        // Borrowed connections are checked first, so a dropped one is not handed to a callback.
        poolConfig.setTestOnBorrow(true);
        StringBuilder uri = new StringBuilder("redis://");
        if (StringUtils.isNotBlank(password)) {
            // The password goes in the URI with an empty user name, percent-encoded.
            uri.append(":").append(URLEncoder.encode(password, StandardCharsets.UTF_8).replace("+", "%20"))
                    .append("@");
        }

        uri.append(host).append(":");
        uri.append(port).append("/");
        uri.append(db);

        jedisPool = new JedisPool(poolConfig, new URI(uri.toString()), timeout);
    }

    public static <T> T execute(Callback<T> callback) {

        Jedis jedis = null;
        try {
            jedis = jedisPool.getResource();
            return callback.doInInstance(jedis);
        } catch (Exception e) {
            log.error("Error while try to do in redis", e);
        } finally {
            if (jedis != null) {
                jedis.close();
            }
        }

        // Reached only after an exception, though a callback returning null looks the same to
        // callers.
        return null;
    }

    public interface Callback<T> {
        T doInInstance(Jedis jedis);
    }
}
