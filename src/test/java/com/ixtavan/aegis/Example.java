package com.ixtavan.aegis;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import com.ixtavan.aegis.repository.RedisTemplate;

/**
 * Starts the component in a Spring context, with the redis.* settings from system properties,
 * then SETs args[0] to args[1] and GETs it back.
 */
public class Example {

    public static void main(String[] args) {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(
                "com.ixtavan.aegis");
        System.out.println(RedisTemplate.<String>execute(jedis -> jedis.set(args[0], args[1])));
        System.out.println(RedisTemplate.<String>execute(jedis -> jedis.get(args[0])));
        context.close();
    }
}
