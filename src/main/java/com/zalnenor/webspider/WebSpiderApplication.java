package com.zalnenor.webspider;

import com.baomidou.mybatisplus.plugins.PaginationInterceptor;
import com.zalnenor.webspider.core.agent.okhttpclient.CertificateHostnameVerifier;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * Starts the web application and the scheduled crawl jobs of job/TaskJob.
 */
@SpringBootApplication
@EnableScheduling
@MapperScan("com.zalnenor.webspider.mapper")
public class WebSpiderApplication {

    public static void main(String[] args) {
        SpringApplication.run(WebSpiderApplication.class, args);
    }

    /**
     * The client every HTTP fetch goes through (AgentMethod, and the index sink).
     */
    @Bean
    public OkHttpClient okHttpClient() {
        // Connect is capped at 10 s, read and write at 30 s. A request that sets a socket timeout
        // gets its own read timeout on a derived client; the rest stay as set here.
        return new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .hostnameVerifier(new CertificateHostnameVerifier())
                .build();
    }

    /**
     * Without it every selectPage total is 0.
     */
    @Bean
    public PaginationInterceptor paginationInterceptor() {
        // Registered as a bean so MyBatis-Plus applies it to every mapper query.
        return new PaginationInterceptor();
    }
}
