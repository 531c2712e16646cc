/*
 * Checks RedisTemplate.execute against Redis servers on the local host, each test building a fresh
 * Spring context from redis.* system properties. Results come back as the callback's return value,
 * and the tests expect null both when the callback throws and when no connection can be made.
 */
package com.ixtavan.aegis.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class RedisTemplateTest {

    /**
     * Properties are set before the context is built so the scanned component sees them at
     * startup; System.setProperty is JVM-wide, so values stay set for later tests.
     */
    private static AnnotationConfigApplicationContext start(String port, String password) {
        System.setProperty("redis.host", "127.0.0.1");
        System.setProperty("redis.port", port);
        System.setProperty("redis.password", password);
        return new AnnotationConfigApplicationContext("com.ixtavan.aegis");
    }

    @Test
    public void executeRoundTripsAValue() {
        try (AnnotationConfigApplicationContext context = start("6379", "")) {
            // Redis answers a successful SET with the status reply OK.
            assertEquals("OK", RedisTemplate.execute(jedis -> jedis.set("aegis:test", "v")));
            assertEquals("v", RedisTemplate.execute(jedis -> jedis.get("aegis:test")));
        }
    }

    @Test
    public void executeGivesNullWhenTheCallbackThrows() {
        try (AnnotationConfigApplicationContext context = start("6379", "")) {
            assertNull(RedisTemplate.execute(jedis -> {
                throw new IllegalStateException();
            }));
        }
    }

    @Test
    public void executeGivesNullWhenNothingListens() {
        try (AnnotationConfigApplicationContext context = start("1", "")) {
            assertNull(RedisTemplate.execute(jedis -> jedis.ping()));
        }
    }

    @Test
    public void initHandsOnPasswordDbAndTimeout() {
        System.setProperty("redis.default.db", "2");
        System.setProperty("redis.timeout", "1234");
        // The password carries a percent sign, space and at sign, and is expected to pass through
        // unchanged.
        try (AnnotationConfigApplicationContext context = start("6380", "p%s w@rd")) {
            assertEquals("v 2 1234", RedisTemplate.execute(jedis -> {
                jedis.set("aegis:test", "v");
                // With db 2 and timeout 1234 this joins to "v 2 1234".
                return jedis.get("aegis:test") + " " + jedis.getDB() + " "
                        + jedis.getClient().getSoTimeout();
            }));
        }
    }
}
